// Small stand-in for co.hkm.soltag.TagContainerLayout of the soltag library (not served by any
// reachable registry). Only the members the app calls: addTag, removeAllTags, getTagText,
// setTagTextColor, setOnTagClickListener.
package co.hkm.soltag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of tags, one {@link TagView} child per tag in the order added. Clicks and long
 * clicks on a tag go to the listener with the tag's position and text.
 */
public class TagContainerLayout extends LinearLayout {

    private final List<String> tags = new ArrayList<String>();
    private int tagTextColor = Color.BLACK;
    private TagView.OnTagClickListener onTagClickListener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** The colour of the tags added from now on. */
    public void setTagTextColor(int color) {
        tagTextColor = color;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /** Appends a tag at the end of the row. */
    public void addTag(String text) {
        final int position = tags.size();
        final String tagText = text == null ? "" : text;
        tags.add(tagText);

        TagView tag = new TagView(getContext());
        tag.setText(tagText);
        tag.setTextColor(tagTextColor);
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) onTagClickListener.onTagClick(position, tagText);
            }
        });
        tag.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onTagClickListener == null) return false;
                onTagClickListener.onTagLongClick(position, tagText);
                return true;
            }
        });
        addView(tag, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void removeAllTags() {
        tags.clear();
        removeAllViews();
    }

    /** The text of the tag at position (0 is the first added). */
    public String getTagText(int position) {
        return tags.get(position);
    }
}
