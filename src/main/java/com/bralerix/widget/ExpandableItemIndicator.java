package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The arrow of an expandable list header: it points down while the group is open and right
 * while it is closed, turning when the state changes.
 */
public class ExpandableItemIndicator extends ImageView {

    public ExpandableItemIndicator(Context context) {
        super(context);
        setImageResource(android.R.drawable.arrow_down_float);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(android.R.drawable.arrow_down_float);
    }

    public void setExpandedState(boolean expanded, boolean animate) {
        float rotation = expanded ? 0f : -90f;
        if (animate) {
            animate().rotation(rotation).setDuration(200).start();
        } else {
            setRotation(rotation);
        }
    }
}
