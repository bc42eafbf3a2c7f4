/*
 * Shows an emoji package's name and loads its preview image with Glide, using one color as both
 * the placeholder and the error image. The container and action button are looked up, but bind
 * does not change them, so their state is left to the caller.
 */
package com.bralerix.ui.card;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.model.app.Emoji;
import com.bralerix.widget.RatioImageView;

public class EmojiPreviewViewHolder extends RecyclerView.ViewHolder {
    public AppCompatTextView titleText;
    public RatioImageView previewImage;
    public AppCompatImageButton actionButton;
    public View container;

    public EmojiPreviewViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.h9);
        previewImage = (RatioImageView) itemView.findViewById(R.id.lk);
        titleText = (AppCompatTextView) itemView.findViewById(R.id.hz);
        actionButton = (AppCompatImageButton) itemView.findViewById(R.id.ln);
    }

    public void bind(Emoji emoji) {
        titleText.setText(emoji.name);
        Glide.with(previewImage.getContext())
                .load(emoji.preview)
                .placeholder(R.color.cj)
                .error(R.color.cj)
                .into(previewImage);
    }
}
