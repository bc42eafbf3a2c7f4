/*
 * Holds the preview image, check mark, text label and divider of one sticker tab, found by id once
 * when the holder is built; StickerAdapter switches between image and label per item and, for
 * custom items, aligns the divider to the label's edges.
 */
package com.bralerix.widget.viewpagerindicator;

import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kikatech.ime.indian.R;

public class StickerViewHolder extends IndicatorAdapter.ItemViewHolder {
    public AppCompatImageView image;
    public TextView label;
    public View divider;
    ImageView checkMark;

    public StickerViewHolder(View itemView) {
        super(itemView);
        image = (AppCompatImageView) itemView.findViewById(R.id.o_);
        checkMark = (ImageView) itemView.findViewById(R.id.op);
        label = (TextView) itemView.findViewById(R.id.oo);
        divider = itemView.findViewById(R.id.oa);

    }

    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        // Passing false leaves attaching to RecyclerView while still using the parent's layout
        // params.
        return inflater.inflate(R.layout.dw, parent, false);
    }

    public static StickerViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new StickerViewHolder(inflate(inflater, parent));
    }
}
