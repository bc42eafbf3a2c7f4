/*
 * Base RecyclerView adapter for indicator tab strips: it owns the item list, the single selected
 * position, and the color and text size that subclasses style with. onBindViewHolder routes each
 * row to bindSelectedItem or bindUnselectedItem by comparing with selectedPosition, and every
 * bound row gets a click handler that moves the selection, notifies the listener and redraws all
 * rows. Subclasses supply view holders, binding and getItem.
 */
package com.bralerix.widget.viewpagerindicator;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class IndicatorAdapter<M extends IndicatorItem>
        extends android.support.v7.widget.RecyclerView.Adapter {

    private int selectedPosition = 0;
    protected int color = -1;
    /**
     * A textSize of -1 is skipped, since subclasses apply it only when positive.
     */
    protected int textSize = -1;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener<T extends  IndicatorItem> {
        void onItemClick(T item, int position);
    }

    private OnItemClickListener listener;
    protected List<M> items = new ArrayList<>();

    protected abstract void bindSelectedItem(ItemViewHolder holder, int position);

    protected abstract void bindUnselectedItem(ItemViewHolder holder, int position);

    protected abstract void onPageSelected(int position);

    protected abstract M getItem(int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<M> items) {
        // A null or empty list is ignored and the current tabs stay; clearItems is the way to
        // empty the strip.
        if (items != null && items.size() != 0) {
            clearItems();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    public void bindItem(final ItemViewHolder holder, final int position) {
        if (selectedPosition == position) {
            bindSelectedItem(holder, position);
        } else {
            bindUnselectedItem(holder, position);
        }

        // Set on every bind because holders are recycled across positions; the position is read
        // from the holder at click time, not from the captured parameter. With no listener set,
        // clicks do not change the selection.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                final int adapterPosition = holder.getAdapterPosition();
                // getAdapterPosition returns -1 (NO_POSITION) while an update is pending, so such
                // clicks are dropped.
                if (adapterPosition >= 0 && adapterPosition < items.size()) {
                    selectedPosition = adapterPosition;
                    listener.onItemClick(items.get(selectedPosition), adapterPosition);
                    notifyDataSetChanged();
                }
            }
            }
        });
    }

    public void selectPosition(int position) {
        updateSelection(position);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    protected void updateSelection(int newPosition) {
        // Only the old and new rows are rebound here, whereas a click redraws every row.
        if (selectedPosition != newPosition) {
            notifyItemChanged(newPosition);
            notifyItemChanged(selectedPosition);
            selectedPosition = newPosition;
        }
    }

    public static class ItemViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        public View rootView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }
}
