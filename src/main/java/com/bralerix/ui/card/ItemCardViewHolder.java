/*
 * Renders a LayoutItemEntry as a single card showing the first item's name and image, loaded with
 * Glide. Taps on the card go to notifyItemClick with source "card", and taps on the action button
 * go to the OnActionListener given through setListener. The item view itself must be a CardView,
 * since the constructor casts it.
 */
package com.bralerix.ui.card;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;

public class ItemCardViewHolder extends BaseItemViewHolder {

    public CardView cardView;
    public AppCompatImageView imageView;
    public AppCompatImageButton actionButton;
    public AppCompatTextView titleView;
    private OnActionListener actionListener;

    public interface OnActionListener {
        void onAction(View view, Item item);
    }

    public ItemCardViewHolder(View itemView) {
        super(itemView);
        cardView = (CardView) itemView;
        imageView = (AppCompatImageView) itemView.findViewById(R.id.jk);
        actionButton = (AppCompatImageButton) itemView.findViewById(R.id.jl);
        titleView = (AppCompatTextView) itemView.findViewById(R.id.hz);
    }

    public static View inflate(LayoutInflater inflater, ViewGroup parent, int layoutType) {
        return inflater.inflate(R.layout.cf, parent, false);
    }

    public static ItemCardViewHolder create(LayoutInflater inflater, ViewGroup parent, int layoutType) {
        View v = inflate(inflater, parent, layoutType);
        return new ItemCardViewHolder(v);
    }

    @Override
    public void bind(final LayoutItemEntry entry) {
        // Only the first item of the entry is shown, so the entry must hold at least one item; an
        // empty list throws from get(0).
        final Item item = entry.getItems().get(0);
        titleView.setText(item.name);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(v, entry, item, "card");
            }
        });

        // If loading fails, Glide shows the color resource in place of the image.
        Glide.with(imageView.getContext()).load(item.image).error(R.color.cj).into(imageView);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(v, entry, item, "card");
            }
        });
        // The listener field is read when the button is tapped, not at bind, so setListener may be
        // called before or after bind.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAction(v, item);
            }
        });
    }

    public void setListener(OnActionListener listener) {
        actionListener = listener;
    }
}
