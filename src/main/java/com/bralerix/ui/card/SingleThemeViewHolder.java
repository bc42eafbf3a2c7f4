/*
 * Binds the first item of a LayoutItemEntry to a SingleThemeView that is itself the row's item
 * view. A tap on the view goes to notifyItemClick with source "card", and a tap on the view's
 * action area goes to the OnThemeActionListener set through setListener, if any. applyRatio passes
 * a ratio on to the view.
 */
package com.bralerix.ui.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.widget.SingleThemeView;

public class SingleThemeViewHolder extends BaseItemViewHolder {

    SingleThemeView themeView;
    private OnThemeActionListener themeActionListener;


    public interface OnThemeActionListener {
        void onAction(View view, Item item);
    }

    public SingleThemeViewHolder(View itemView) {
        super(itemView);
        themeView = (SingleThemeView) itemView;
    }

    public static View inflate(LayoutInflater inflater, ViewGroup parent, int layoutType) {
        return inflater.inflate(R.layout.ci, parent, false);
    }

    public static SingleThemeViewHolder create(LayoutInflater inflater, ViewGroup parent, int layoutType) {
        View v = inflate(inflater, parent, layoutType);
        return new SingleThemeViewHolder(v);
    }

    public void applyRatio(float ratio) {
        if (themeView != null) {
            themeView.setRatio(ratio);
        }
    }

    @Override
    public void bind(final LayoutItemEntry entry) {
        // A null entry leaves the view showing what it last bound, listeners included; an entry
        // with no items throws from get(0).
        if (entry == null) return;
        final Item item = entry.getItems().get(0);
        themeView.setTitle(item.name);
        themeView.setImage(item.image);
        themeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(v, entry, item, "card");
            }
        });

        themeView.setOnActionClickListener(new SingleThemeView.OnActionClickListener() {
            @Override
            public void onActionClick(View v) {
                // The listener is checked at tap time, so one set after bind still receives the
                // action.
                if (themeActionListener != null) {
                    themeActionListener.onAction(v, item);
                }
            }
        });
    }

    public void setListener(OnThemeActionListener listener) {
        this.themeActionListener = listener;
    }
}
