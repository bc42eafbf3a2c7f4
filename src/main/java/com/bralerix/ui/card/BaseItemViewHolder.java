/*
 * Base for card holders that bind a LayoutItemEntry. Subclasses implement bind and report clicks
 * through notifyClick or notifyItemClick, which forward to the listener given by setListener.
 */
package com.bralerix.ui.card;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;

public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Optional receiver of clicks. While it is null, both notify methods do nothing, so clicks
     * before setListener are dropped.
     */
    protected OnItemActionListener listener;

    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(LayoutItemEntry entry);

    public void notifyClick(View view, LayoutItemEntry entry) {
        if (listener != null) {
            listener.onEntryClick(view, entry);
        }
    }

    public void notifyItemClick(View view, LayoutItemEntry entry, Item item, String tag) {
        if (listener != null) {
            listener.onItemClick(view, entry, item, tag);
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for a click on the whole entry and for a click on one item in the entry. The item
     * callback also carries a tag chosen by the caller, such as "banner" or "card".
     */
    public interface OnItemActionListener {

        void onEntryClick(View view, LayoutItemEntry entry);

        void onItemClick(View view, LayoutItemEntry entry, Item item, String tag);

    }

}
