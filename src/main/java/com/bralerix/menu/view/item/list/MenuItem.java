package com.bralerix.menu.view.item.list;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A cell of a menu grid: builds its view, reacts to a tap through its click callback, and is told
 * when its page is shown and hidden.
 */
public abstract class MenuItem {
    protected View view;

    public View createView(LayoutInflater inflater) {
        return view;
    }

    public abstract ClickCallback getClickCallback();

    public abstract String getTitle();

    public void onShow() {
    }

    public void onHide() {
    }

    public interface ClickCallback {
        void onClick(MenuItem item);
    }
}
