/*
 * Holds the views of one draggable card row for the advrecyclerview library: a card with an image,
 * title, subtitle, two image buttons and a divider. The constructor only looks the views up and
 * sets a starting state, showing the divider and hiding the secondary button; it binds no data, so
 * callers fill the public fields.
 */
package com.bralerix.ui.card;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.kikatech.ime.indian.R;

public class SwipeItemViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {

    public View divider;
    public TextView subtitleView;
    public CardView cardView;
    public AppCompatImageView imageView;
    public AppCompatImageButton primaryButton;
    public AppCompatImageButton secondaryButton;

    public AppCompatTextView titleView;

    public SwipeItemViewHolder(View itemView) {
        super(itemView);

        cardView = (CardView) itemView.findViewById(R.id.jj);
        imageView = (AppCompatImageView) itemView.findViewById(R.id.jk);
        primaryButton = (AppCompatImageButton) itemView.findViewById(R.id.jl);
        secondaryButton = (AppCompatImageButton) itemView.findViewById(R.id.jo);
        titleView = (AppCompatTextView) itemView.findViewById(R.id.hz);
        divider = itemView.findViewById(R.id.jp);
        subtitleView = (TextView) itemView.findViewById(R.id.jm);
        divider.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.GONE);
    }

}
