/*
 * Shows a sound's name and icon in a preview row, loading the icon from sound.icon with Glide and
 * showing the color resource while loading and on error. container and actionButton are only
 * looked up; bindSound sets no click handling on them.
 */
package com.bralerix.ui.card;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.model.app.Sound;
import com.bralerix.widget.RatioImageView;

public class SoundPreviewViewHolder extends RecyclerView.ViewHolder {

    public View container;
    public RatioImageView iconView;
    public AppCompatTextView nameView;
    public AppCompatImageButton actionButton;

    public SoundPreviewViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.h9);
        iconView = (RatioImageView) itemView.findViewById(R.id.lk);
        nameView = (AppCompatTextView) itemView.findViewById(R.id.hz);
        actionButton = (AppCompatImageButton) itemView.findViewById(R.id.ln);
    }

    public void bindSound(final Sound sound) {
        nameView.setText(sound.name);
        Glide.with(iconView.getContext()).load(sound.icon)
                .placeholder(R.color.cj)
                .error(R.color.cj)
                .into(iconView);
    }
}
