/*
 * Shows sounds as selectable rows, marking the chosen one with a badge. A row counts as selected
 * when it equals the static SoundLocalFragment.selectedSound. Click, long-click and preview taps
 * go to a Listener with the holder's current adapter position. After a click the whole list is
 * redrawn so each badge is recomputed.
 */
package com.bralerix.sound.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;
import com.bralerix.model.app.Sound;
import com.bralerix.sound.ui.list.SoundLocalFragment;
import com.bralerix.ui.card.SoundViewHolder;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SoundSelectAdapter extends AutoMoreRecyclerView.Adapter {

    private final Object lock = new Object();
    private List<Sound> sounds = new ArrayList<>();
    private Listener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemLayout = inflater.inflate(R.layout.hw, parent, false);
        return new SoundViewHolder(itemLayout);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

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
        // Returns early for a position past the end of the list.
        if (sounds == null || position >= sounds.size() ) return;

        Sound sound = sounds.get(position);
        SoundViewHolder viewHolder = (SoundViewHolder) holder;
        viewHolder.bindSound(sound);
        // Rows in this list hide the action button and always show the type badge, which acts as
        // the selection mark.
        viewHolder.actionButton.setVisibility(View.GONE);
        viewHolder.typeBadge.setVisibility(View.VISIBLE);
        // When selectedSound is null, equals returns false, so no row is marked.
        boolean isSelected = sound.equals(SoundLocalFragment.selectedSound);
        viewHolder.typeBadge.setSelected(isSelected);
        if (listener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // getAdapterPosition is read when the click happens, so the position stays
                    // correct after moves, but it can be RecyclerView.NO_POSITION (-1) while a
                    // layout is pending; it goes to the listener unchecked.
                    int pos = viewHolder.getAdapterPosition();
                    return listener.onItemLongClick(viewHolder, pos);
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = viewHolder.getAdapterPosition();
                    listener.onItemClick(viewHolder, pos);
                    // Runs after the listener, so every row rebinds and recomputes its badge
                    // against selectedSound as it stands at that moment.
                    notifyDataSetChanged();
                }
            });

            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = viewHolder.getAdapterPosition();
                    listener.onPreviewClick(viewHolder, pos);
                }
            });
        }
    }

    /**
     * onItemLongClick returns whether the long click was consumed, as View.OnLongClickListener
     * expects.
     */
    public interface Listener {
        boolean onItemLongClick(SoundViewHolder holder, int pos);
        void onItemClick(SoundViewHolder holder, int pos);
        void onPreviewClick(SoundViewHolder holder, int pos);
    }
}
