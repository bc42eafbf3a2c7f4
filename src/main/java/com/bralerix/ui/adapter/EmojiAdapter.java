/*
 * Shows a list of emoji items and forwards long clicks, item clicks and action-button clicks to
 * one OnEmojiItemActionListener. Items of type 3 get view type 0 with the default preview ratio;
 * all others get view type 1, whose preview image is set to a 1.3 ratio in onCreateViewHolder.
 * setEmojis replaces the whole list and redraws every row.
 */
package com.bralerix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;
import com.bralerix.model.app.Emoji;
import com.bralerix.ui.card.EmojiItemViewHolder;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends AutoMoreRecyclerView.Adapter {
    private OnEmojiItemActionListener listener;
    /**
     * Held by setEmojis while it replaces the list; reads elsewhere do not take it.
     */
    private final Object lock = new Object();
    private List<Emoji> emojis = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.br, parent, false);
        final EmojiItemViewHolder holder = new EmojiItemViewHolder(view);
        if (viewType == 1) {
            holder.previewImage.setRatio(1.3f);
        }
        return holder;
    }

    public void setListener(OnEmojiItemActionListener l) {
        this.listener = l;
    }

    public void setEmojis(List<Emoji> emojis) {
        synchronized (this.lock) {
            this.emojis.clear();
            this.emojis.addAll(emojis);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 3 marks a promoted item, the same test isPromotedItem makes.
        return emojis.get(position).type == 3 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Guards against a position past the list end, returning without binding.
        if (emojis == null || position >= emojis.size()) {
            return;
        }
        Emoji emoji = emojis.get(position);
        final EmojiItemViewHolder holder = ((EmojiItemViewHolder) viewHolder);
        holder.bind(emoji);
        // Click handlers are attached only when a listener is set at bind time, so rows bound
        // earlier have none until they are bound again.
        if (listener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read at click time, so it follows moves since binding;
                    // RecyclerView returns -1 (NO_POSITION) while the row's position is pending,
                    // and that value is passed to the listener as is.
                    int pos = holder.getAdapterPosition();
                    return listener.onItemLongClick(holder, pos);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    listener.onItemClick(holder, pos);
                    // Rebinds every row once the listener has handled the click.
                    notifyDataSetChanged();
                }
            });
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    listener.onItemActionClick(holder, pos);
                }
            });
        }
    }

    public boolean isPromotedItem(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside the list.
        return emojis.get(position).type == 3;
    }

    public interface OnEmojiItemActionListener {

        boolean onItemLongClick(EmojiItemViewHolder holder, int position);

        void onItemActionClick(EmojiItemViewHolder holder, int position);

        void onItemClick(EmojiItemViewHolder holder, int position);
    }
}
