/*
 * Base RecyclerView adapter for sticker grids, generic over the item type. It holds the item list
 * and the tab config and click listener that StickerBaseView passes in, and sizes each cell from
 * side. It builds one tinted placeholder, shared by all cells, on the first bind. Loading images
 * and handling clicks are left to subclasses through bindStickerImage and onStickerClicked. A
 * click plays a pulse animation and reaches onStickerClicked only when the animation ends. The
 * adapter also keeps per-id load states and the first-load time for StickerBaseView.release;
 * releaseData clears them.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.ScrollableGridView;
import com.bralerix.util.BitmapTinter;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.ViewAnimations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StickerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ScrollableGridView.Releasable {

    /**
     * Cell width in pixels; the height is five sixths of it, so the default 120 gives 120 by 100.
     */
    protected int side = 120;
    private StickerView.StickerTabItem config;
    /**
     * Tint for the placeholder. It is read only when the placeholder is built, so a new color
     * shows after releaseData has dropped the old placeholder.
     */
    private int color = -1;
    private StickerClickListener<T> listener;
    private Drawable placeholderDrawable;
    /**
     * 0 means no preview has become ready yet; markLoadStart sets it once.
     */
    public long loadStartTime = 0L;
    /**
     * Guards the item list in setItems and releaseData.
     */
    private final Object lock = new Object();
    /**
     * Maps a sticker id to its latest load state; it is set to null by releaseData, which
     * putLoadState and StickerBaseView.release both check for.
     */
    private Map<String, Integer> loadStates =  new HashMap<>();

    /**
     * Switched off by StickerBaseView while the grid scrolls; subclasses that check it bind only
     * the placeholder.
     */
    public boolean imageLoadEnabled = true;

    static class StickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public StickerViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }

        /**
         * Cancels any Glide request still aimed at this view and frees its image, so a late load
         * cannot land in a cell that now shows another item.
         */
        public void clearImage() {
            Glide.clear(imageView);
        }


    }

    public interface StickerClickListener<T> {

        void onSelected(String keyWord, StickerView.StickerTabItem config,
                        T item, int index);

    }

    private List<T> items;

    public StickerAdapter() {
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell is a bare ImageView, and the holder's itemView is that same view.
        ImageView imageView = new ImageView(parent.getContext());
        // The scale type is set only when a subclass overrides getScaleType to return a non-null
        // value.
        if (getScaleType() != null) {
            imageView.setScaleType(getScaleType());
        }
        return new StickerViewHolder(imageView);
    }

    public ImageView.ScaleType getScaleType() {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StickerViewHolder stickerHolder = (StickerViewHolder) holder;
        final T item = getItem(position);

        // A null item leaves the cell as it is: no size, image or click handler is set.
        if (item == null) {
            return;
        }

        Context context = stickerHolder.imageView.getContext();
        // Sizing runs on every bind, so a changed side applies to cells as they are rebound.
        sizeItemView(stickerHolder, side);

        // Built once and shared by every cell until releaseData clears it.
        if (placeholderDrawable == null) {
            placeholderDrawable =
                    BitmapTinter.getTintedDrawable(stickerHolder.itemView.getContext(), R.drawable.ut, color);

        }

        bindStickerImage(stickerHolder, config, context, item, placeholderDrawable, position);

        // The handler is replaced on each bind, so it always refers to the item currently bound.
        stickerHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ViewAnimations.pulseWithListener(view, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is checked when the pulse ends, not at tap time; with no
                        // listener the tap only animates.
                        if (listener != null) {
                           // getAdapterPosition is read after the animation, so it reflects
                           // changes made during the pulse and is RecyclerView.NO_POSITION (-1) if
                           // the item was removed meanwhile.
                           StickerAdapter.this.onStickerClicked(view, config, item,
                                   stickerHolder.getAdapterPosition(), listener);
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });

    }

    protected abstract void onStickerClicked(View view, StickerView.StickerTabItem config,
                                             T t, int position,
                                             StickerClickListener<T> listener);

    public void setConfig(StickerView.StickerTabItem config) {
        this.config = config;
    }


    public void setListener(StickerClickListener<T> listener) {
        this.listener = listener;
    }


    /**
     * Example: side 120 gives a 120 by 100 cell, with 8dp of padding on every side converted to
     * pixels.
     */
    protected void sizeItemView(StickerViewHolder holder, int side) {
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(side,
                (int)(side * 5f / 6f));

        holder.imageView.setLayoutParams(lp);
        int padding = DensityUtils.dpToPx(IMEApplication.getInstance(), 8f);
        holder.imageView.setPadding(padding, padding, padding, padding);
    }

    protected abstract void bindStickerImage(StickerViewHolder holder,
                                             StickerView.StickerTabItem config,
                                             Context context, T t,
                                             Drawable placeholderDrawable,
                                             int position);

    /**
     * After releaseData the map is null and the state is dropped; a repeated id overwrites its
     * earlier state.
     */
    public void putLoadState(String id, int state) {
        if (loadStates != null) {
            loadStates.put(id, state);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Resets the first-load time and drops the load-state map, so later putLoadState calls are
     * ignored. Empties the items and refreshes the grid, and drops the placeholder so the next
     * bind builds it again with the current color.
     */
    @Override
    public void releaseData() {
        synchronized (lock) {
            loadStartTime = 0L;
            loadStates = null;
            items.clear();
            notifyDataSetChanged();
            placeholderDrawable = null;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof StickerViewHolder) {
            ((StickerViewHolder) holder).clearImage();
        }
    }


    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * The contents are copied into the adapter's own list, so later changes to the caller's list
     * do not show; notifyDataSetChanged runs outside the lock.
     */
    public void setItems(List<T> items) {
        synchronized (lock) {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    public Map<String, Integer> getLoadStates() {
        return loadStates;
    }

    public void setSide(int side) {
        this.side = side;
    }

    /**
     * Only the first call stores a time; later calls keep it until releaseData resets it to 0.
     */
    public void markLoadStart() {
        if (loadStartTime == 0) {
            loadStartTime = SystemClock.elapsedRealtime();
        }
    }

    public void setColor(int color) {
        this.color = color;
    }
}
