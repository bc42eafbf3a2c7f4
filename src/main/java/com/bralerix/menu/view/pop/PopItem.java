package com.bralerix.menu.view.pop;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A panel shown in the menu's pop container in place of the menu pages, toggled by its grid item.
 */
public abstract class PopItem {
    public abstract boolean isShowing();

    /** Adds the panel to container, placed under the view anchorId of the menu. */
    public abstract void show(Context context, ViewGroup container, int anchorId);

    public abstract void hide(ViewGroup container);
}
