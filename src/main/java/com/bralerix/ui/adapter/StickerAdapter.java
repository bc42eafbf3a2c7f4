/*
 * Shows a reorderable list of stickers from a StickerList, one swipe-item card per sticker, and
 * reports clicks, long clicks, removals and moves to a StickerClickListener. Stable ids come from
 * each sticker's id, and setDataSource must be called before the adapter is attached, or
 * getItemCount throws on the null list. A drag may start only when the touch lands inside a card's
 * divider view; onMoveItem tells the listener first, then moves the item in the StickerList and
 * notifies the RecyclerView.
 */
package com.bralerix.ui.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.model.app.Sticker;
import com.bralerix.ui.card.SwipeItemViewHolder;
import com.bralerix.util.ViewLayoutUtils;
import com.bralerix.widget.sticker.StickerList;

public class StickerAdapter extends RecyclerView.Adapter implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter {

    private StickerList stickerSource;
    private StickerClickListener listener;

    public StickerAdapter() {
        // With stable ids on, getItemId must give a distinct value for each sticker; here that
        // value is the sticker's id field.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return stickerSource.size();
    }

    @Override
    public long getItemId(int position) {
        return stickerSource.get(position).id;
    }

    public SwipeItemViewHolder createStickerHolder(ViewGroup parent, int viewType) {
        View stickerLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.av, parent, false);
        return new SwipeItemViewHolder(stickerLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSticker((SwipeItemViewHolder) holder, position);
    }

    public void bindSticker(final SwipeItemViewHolder holder, int position) {
        Sticker sticker = stickerSource.get(position);

        // Every bind resets the divider to visible and hides the secondary button, because a
        // recycled holder may still carry the state of another sticker.
        holder.divider.setVisibility(View.VISIBLE);
        holder.secondaryButton.setVisibility(View.GONE);

        // set text
        int subTitleResId = R.string.e8;
        // For channel type 5, the icon and label come from the installed app whose package is
        // jumpTarget, and the label overwrites sticker.name. If the lookup throws, the exception
        // is printed, the stored name is kept and the image view shows the placeholder color.
        if (sticker.channelType == 5) {
            Glide.clear(holder.imageView);
            PackageManager pm = holder.imageView.getContext().getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(sticker.jumpTarget, 0);
                holder.imageView.setImageDrawable(appInfo.loadIcon(pm));
                sticker.name = String.valueOf(pm.getApplicationLabel(appInfo));
            } catch (Exception e) {
                e.printStackTrace();
                holder.imageView.setImageResource(R.color.cj);
            }
            subTitleResId = R.string.eh;
        } else {
            // Other channels load sticker.icon through Glide with the placeholder color and full
            // disk caching; the Glide.clear in the other branch cancels any pending load from an
            // earlier bind so it cannot overwrite the app icon.
            Glide.with(holder.imageView.getContext())
                    .load(sticker.icon)
                    .placeholder(R.color.cj)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        }

        holder.subtitleView.setText(holder.subtitleView.getContext().getResources().getString(subTitleResId));
        holder.titleView.setText(sticker.name);

        // Without a listener, no handlers are set, and handlers from an earlier bind stay on a
        // recycled holder. Each handler reads getAdapterPosition at click time, so it reports the
        // current position after moves, or RecyclerView.NO_POSITION (-1) if the holder is no
        // longer bound.
        if (listener != null) {
            holder.secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = holder.getAdapterPosition();
                    listener.onStickerRemove(holder.itemView, position);
                }
            });
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = holder.getAdapterPosition();
                    listener.onStickerClick(holder.cardView, position);
                }
            });
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int position = holder.getAdapterPosition();
                    return listener.onStickerLongClick(holder.cardView, position);
                }
            });
        }
    }

    public void setDataSource(StickerList data) {
        this.stickerSource = data;
    }

    // sticker item click listener
    public void setListener(StickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return canSwipeItem((SwipeItemViewHolder) holder, position, x, y);
    }

    public boolean canSwipeItem(SwipeItemViewHolder holder, int position, int x, int y) {
        // touch point relative to the card, including its translation
        View rootView = holder.cardView;
        View containerView = holder.divider;
        // Adding 0.5 before the int cast rounds a non-negative translation to the nearest pixel.
        // Example: left 10 with translationX 4.6 gives an offset of 10 + 5 = 15, so a touch at x =
        // 40 is tested at 25 against the divider.
        final int offsetX = rootView.getLeft() + (int) (ViewCompat.getTranslationX(rootView) + 0.5f);
        final int offsetY = rootView.getTop() + (int) (ViewCompat.getTranslationY(rootView) + 0.5f);

        return ViewLayoutUtils.isTouchInsideView(containerView, x - offsetX, y - offsetY);
    }


    @Override
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return getDraggableItem((SwipeItemViewHolder) holder, position);
    }

    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange getDraggableItem(SwipeItemViewHolder holder, int position) {
        // No draggable range is supplied for any holder or position.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        // Drops are refused for every pair of positions.
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createStickerHolder(viewGroup, i);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // A move onto the same position is ignored. Otherwise the listener sees the move before
        // the StickerList changes, so it can still read the item at fromPosition.
        if (fromPosition == toPosition) {
            return;
        }
        if (listener != null) {
            listener.onStickerMoved(fromPosition, toPosition);
        }
        stickerSource.move(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    public interface StickerClickListener {
        /** sticker card is moved from {@param fromPosition} to {@param toPosition} */
        void onStickerMoved(int fromPosition, int toPosition);

        /** click on {@param cardView} at {@param position}  */
        void onStickerClick(View cardView, int position);

        /** long click on {@param cardView} at {@param position}  */
        boolean onStickerLongClick(View cardView, int position);

        /** remove button on {@param cardView} at {@param position} is clicked  */
        void onStickerRemove(View cardView, int position);
    }

}
