/*
 * Shows the items of one LayoutItemEntry as a horizontally scrolling row of text labels inside a
 * nested RecyclerView. The holder owns one HorizontalAdapter for its whole life; bind copies the
 * entry's items into it, remembers the entry, then attaches a new horizontal LinearLayoutManager
 * and the adapter. A tap on a label goes from the label's click listener to the adapter's
 * OnItemClickListener, then to notifyItemClick with the remembered entry, the tapped item and the
 * source tag "button".
 */
package com.bralerix.ui.card;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kikatech.ime.indian.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListViewHolder extends BaseItemViewHolder {

    public static View inflate(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.cg, parent, false);
    }

    static class TextItemViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextItemViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.bo);
        }
    }

    /**
     * Adapter with a single view type; it keeps its own list, which setItems replaces as a whole,
     * and forwards label taps to one listener.
     */
    static class HorizontalAdapter extends RecyclerView.Adapter {

        private List<Item> items = null;
        private OnItemClickListener listener;

        /**
         * Sets the label from the item's name and installs a click listener that captures that
         * item, so a recycled holder reports the item it was last bound to.
         */
        public void bindItem(TextItemViewHolder holder, int position) {
            if (items == null || position > items.size()) return;

            final Item item = items.get(position);
            holder.textView.setText(item.name);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, item);
                    }
                }
            });
        }

        public TextItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.ch, parent, false);
            return new TextItemViewHolder(v);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Clears and refills the adapter's own list instead of keeping the caller's, so later adds
         * or removes on newItems do not reach the adapter; notifyDataSetChanged then redraws every
         * row. A null newItems throws from addAll.
         */
        public void setItems(List<Item> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public HorizontalAdapter() {
            items = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TextItemViewHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void bind(LayoutItemEntry data) {
        adapter.setItems(data.getItems());
        item = data;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView recyclerView;

    private HorizontalAdapter adapter;
    private LayoutItemEntry item;

    public HorizontalListViewHolder(View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.hx);

        adapter = new HorizontalAdapter();
        // Wired once per holder; it captures the holder, not an entry, so rebinding needs no new
        // listener.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Item clickedItem) {
                notifyItemClick(view, item, clickedItem, "button");
            }
        });
    }

    public static HorizontalListViewHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View v = HorizontalListViewHolder.inflate(inflater, parent, viewType);
        return new HorizontalListViewHolder(v);
    }

    public interface OnItemClickListener {
        void onItemClick(View View, Item item);
    }
}
