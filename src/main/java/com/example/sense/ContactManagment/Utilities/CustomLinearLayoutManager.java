/*
 * Lays out a RecyclerView list, vertical and unreversed unless the three-argument constructor says
 * otherwise, and replaces its smooth scrolling. Each smoothScrollToPosition call builds a new
 * TopSnappedSmoothScroller that asks this manager for the scroll direction, moves at a fixed 70
 * milliseconds per inch, and stops with the target item's top edge at the list's start.
 */
package com.example.sense.ContactManagment.Utilities;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * Divided by screen density to get milliseconds per pixel: at 420 dpi a pixel takes 70 / 420 ≈
     * 0.17 ms, so 600 pixels take about 100 ms.
     */
    private static final float MILLISECONDS_PER_INCH = 70f;

    private Context mContext;

    public CustomLinearLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
        mContext = context;
    }

    //constructor
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.mContext = context;
    }

    // Scrolls so that the target item snaps to the top
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {


        TopSnappedSmoothScroller topSnappedSmoothScroller = new TopSnappedSmoothScroller(mContext);
        topSnappedSmoothScroller.setTargetPosition(position);


        startSmoothScroll(topSnappedSmoothScroller);
    }


    private  class TopSnappedSmoothScroller extends LinearSmoothScroller {

        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {

            // This controls the scrolling speed

            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Only vertical alignment is set; a horizontal layout keeps the library's default
            // snap.
            return SNAP_TO_START;
        }
    }
}
