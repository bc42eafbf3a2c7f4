/*
 * Shows sounds as preview cards in a recycler list and forwards taps to an EmojiItemClickListener.
 * setSounds replaces the whole list under a lock and redraws it. Each bind sets click handlers on
 * the card's action button and container, and both report the position the row had when it was
 * bound.
 */
package com.bralerix.sound.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;
import com.bralerix.model.app.Sound;
import com.bralerix.ui.EmojiItemClickListener;
import com.bralerix.ui.card.SoundPreviewViewHolder;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SoundActionAdapter extends AutoMoreRecyclerView.Adapter {
    private final Object lock = new Object();
    private List<Sound> sounds = new ArrayList<>();
    /**
     * Optional; while it is null, onBindViewHolder sets no click handlers.
     */
    private EmojiItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemLayout = inflater.inflate(R.layout.hx, parent, false);
        return new SoundPreviewViewHolder(itemLayout);
    }

    public void setListener(EmojiItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the argument do not
     * reach it; a null argument makes addAll throw.
     */
    public void setSounds(List<Sound> sounds) {
        synchronized (lock) {
            this.sounds.clear();
            this.sounds.addAll(sounds);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return sounds == null ? 0 : sounds.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Returns early for a null holder or a position past the end of the list.
        if (holder == null || sounds == null || position >= sounds.size() ) return;

        Sound sound = sounds.get(position);
        SoundPreviewViewHolder viewHolder = (SoundPreviewViewHolder) holder;
        viewHolder.bindSound(sound);
        if (listener != null) {
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time, which can be stale if rows move
                    // without a new bind.
                    listener.onActionClick(viewHolder.actionButton, position);
                }
            });
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(viewHolder.container, position);
                }
            });
        }
    }
}
