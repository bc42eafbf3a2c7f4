/*
 * Holds the views of one downloadable, checkable list row: an icon, a radio button, a summary
 * text, a check mark and a progress bar. The radio, summary and check fields are inherited from
 * CheckableItemViewHolder and filled in here, so the holder must be built through create or the
 * constructor on a view from this layout. The progress spinner is tinted once, at construction.
 */
package com.bralerix.ui.card;

import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.kikatech.ime.indian.R;
import com.bralerix.util.EmojiUtils;

public class DownloadItemViewHolder extends CheckableItemViewHolder {

    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.gc, parent, false);
    }

    public AppCompatImageView iconView;
    public ProgressBar progressBar;

    public DownloadItemViewHolder(View itemView) {
        super(itemView);
        iconView = (AppCompatImageView) itemView.findViewById(R.id.u4);
        radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.u6);
        summaryView = (AppCompatTextView) itemView.findViewById(R.id.u5);
        checkView = (AppCompatImageView) itemView.findViewById(R.id.u7);
        progressBar = (ProgressBar) itemView.findViewById(R.id.u8);

        final int color = ContextCompat.getColor(itemView.getContext(), R.color.g);
        // The tint is applied unless EmojiUtils reports a legacy device running below Lollipop;
        // mutate() gives this bar its own drawable state, so the color filter does not spread to
        // other views sharing that drawable.
        if (!EmojiUtils.isLegacyDevice() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(color,
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static DownloadItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View v = inflate(inflater, parent);
        return new DownloadItemViewHolder(v);
    }
}
