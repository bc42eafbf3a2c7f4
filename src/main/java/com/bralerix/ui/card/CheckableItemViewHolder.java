package com.bralerix.ui.card;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base for list rows that can be chosen: a radio button, a summary line and a check mark. The
 * subclasses look the views up in their own layouts; a row without one of them leaves it null.
 */
public class CheckableItemViewHolder extends RecyclerView.ViewHolder {

    public AppCompatRadioButton radioButton;
    public AppCompatTextView summaryView;
    public AppCompatImageView checkView;

    public CheckableItemViewHolder(View itemView) {
        super(itemView);
    }
}
