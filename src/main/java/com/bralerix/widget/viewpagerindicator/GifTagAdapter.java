/*
 * Tab-strip adapter for GifTag items, built on IndicatorAdapter: each tab shows the tag's key in
 * upper case, and the base class's selected position decides whether bindSelectedItem or
 * bindUnselectedItem styles a row. Selected tabs are fully opaque with a visible divider;
 * unselected ones are dimmed to 40% alpha, hide the divider and get a resource background color.
 * Page changes from the pager are not acted on here.
 */
package com.bralerix.widget.viewpagerindicator;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;
import com.bralerix.model.keyboard.gif.GifTag;

public class GifTagAdapter extends IndicatorAdapter<GifTag> {

    public GifTag getTag(int position) {
        // Out-of-range positions give null, which both bind methods treat as nothing to draw.
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }

    private void bindGifTag(GifTagViewHolder holder, GifTag item) {
        // A tag without a key leaves the recycled view showing whatever it was last bound to.
        if (item == null || TextUtils.isEmpty(item.key)) {
            return;
        }
        // textSize stays -1 until setTextSize is called, so the label keeps its layout's text size
        // until then.
        if (textSize > 0) {
            holder.label.setTextSize(textSize);
        }
        holder.label.setText(item.key.toUpperCase());

        holder.label.setTextColor(color);
        holder.divider.setBackgroundColor(color);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return GifTagViewHolder.create(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void bindUnselectedItem(ItemViewHolder holder, int position) {
        final GifTag item = getTag(position);
        if (item != null) {
            final GifTagViewHolder gifTagViewHolder = (GifTagViewHolder) holder;
            gifTagViewHolder.divider.setVisibility(View.INVISIBLE);
            bindGifTag(gifTagViewHolder, item);
            gifTagViewHolder.label.setAlpha(0.4f);
            gifTagViewHolder.label
                    .setBackgroundColor(ContextCompat
                            .getColor(gifTagViewHolder.label.getContext(), R.color.jk));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    protected void bindSelectedItem(ItemViewHolder holder, int position) {
        final GifTag item = getTag(position);
        if (item != null) {
            final GifTagViewHolder gifTagViewHolder = (GifTagViewHolder) holder;
            bindGifTag(gifTagViewHolder, item);
            gifTagViewHolder.label.setAlpha(1.0f);
            gifTagViewHolder.divider.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onPageSelected(int position) {

    }

    @Override
    public GifTag getItem(int position) {
        return getTag(position);
    }
}
