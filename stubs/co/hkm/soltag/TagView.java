// Small stand-in for co.hkm.soltag.TagView of the soltag library (not served by any reachable
// registry). One tag as a TextView, and the OnTagClickListener interface the app implements.
package co.hkm.soltag;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One tag of a {@link TagContainerLayout}: a single-line TextView.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);
    }

    public TagView(Context context) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setClickable(true);
        setLongClickable(true);
    }
}
