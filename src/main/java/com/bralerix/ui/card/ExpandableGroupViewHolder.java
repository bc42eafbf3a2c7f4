/*
 * Holds the views of one group row in an expandable list, looking up a frame container, a title
 * text view and an expand indicator once so binding code can reach them without further lookups.
 */
package com.bralerix.ui.card;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;

import com.kikatech.ime.indian.R;
import com.bralerix.widget.ExpandableItemIndicator;

public class ExpandableGroupViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {

    public FrameLayout container;
    public AppCompatTextView titleView;
    public ExpandableItemIndicator indicator;

    public ExpandableGroupViewHolder(View v) {
        super(v);
        // Each cast throws ClassCastException if the layout puts a different view type under that
        // id.
        container = (FrameLayout) v.findViewById(R.id.h9);
        titleView = (AppCompatTextView) v.findViewById(R.id.hz);
        indicator = (ExpandableItemIndicator) v.findViewById(R.id.o_);
    }
}
