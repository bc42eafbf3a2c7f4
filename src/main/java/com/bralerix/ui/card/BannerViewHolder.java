/*
 * Binds a layout entry to a card that shows one banner image. Construction takes the inflated
 * card. bind uses the entry's first item and loads that item's image with Glide. Clicks go through
 * the base class, so the listener set on the holder receives either an item click or an entry
 * click.
 */
package com.bralerix.ui.card;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;

public class BannerViewHolder extends BaseItemViewHolder {

    AppCompatImageView bannerImage;
    CardView cardView;

    public BannerViewHolder(View itemView) {
        super(itemView);
        // The root view is cast to CardView, so the inflated layout's root must be a CardView.
        // bind attaches the whole-card click to it.
        cardView = (CardView) itemView;
        bannerImage = (AppCompatImageView) itemView.findViewById(R.id.lk);
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.cb, parent, false);
    }

    public static BannerViewHolder createHolder(
            LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new BannerViewHolder(inflateView(inflater, parent, viewType));
    }

    @Override
    public void bind(final LayoutItemEntry entry) {
        // Only the first item is used. An entry with an empty item list throws here.
        final Item newsBanner = entry.getItems().get(0);
        // A click on the image reports the item with tag "banner". A click elsewhere on the card
        // reports only the entry.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(v, entry, newsBanner, "banner");
            }
        });
        Glide.with(itemView.getContext())
                .load(newsBanner.image)
                .centerCrop()
                .placeholder(R.color.cj)
                .error(R.color.cj)
                .into(bannerImage);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(v, entry);
            }
        });
    }
}
