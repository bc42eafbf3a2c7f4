/*
 * Wraps a LocalThemeView as an expandable-list row and, on each bind, forwards its clicks and long
 * clicks, together with the bound data, to an optional ThemeItemListener.
 */
package com.bralerix.ui.card;

import android.view.View;

import com.bralerix.widget.LocalThemeView;

public class LocalThemeViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {

    public LocalThemeView themeView;
    protected ThemeItemListener listener;

    public void setListener(ThemeItemListener listener) {
        this.listener = listener;
    }

    public LocalThemeViewHolder(View itemView) {
        super(itemView);
        // The item view itself must be a LocalThemeView, since no child lookup is done; any other
        // view makes this cast throw.
        themeView = (LocalThemeView) itemView;
    }

    public void bind(final Object data) {
        // Null data leaves the view content and any click handlers from an earlier bind as they
        // were.
        if (data != null) {
            themeView.setData(data);
            themeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so setListener may be called
                    // before or after bind.
                    if (listener != null) {
                        listener.onItemClick(themeView, data);
                    }
                }
            });
            themeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(themeView, data);
                    }
                    // Returning true consumes the long press even with no listener, so no plain
                    // click is delivered after it.
                    return true;
                }
            });
        }

    }

    public interface ThemeItemListener {
        void onItemClick(LocalThemeView view, Object data);

        void onItemLongClick(LocalThemeView view, Object data);

    }
}
