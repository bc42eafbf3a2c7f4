package com.bralerix.inputmethod.keyboard.drag.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * The overlay of a drag-to-delete: built into the keyboard's overlay container, bound to the item
 * being dragged, fed the touches of the drag, and reporting the end of the drag to its listener.
 */
public abstract class DragDeleteView {
    protected DragDeleteListener listener;

    public void setListener(DragDeleteListener listener) {
        this.listener = listener;
    }

    public abstract View buildView(ViewGroup parent);

    public abstract void bindProvider(ViewGroup parent, ViewProvider provider);

    /** The listener the dragged item's owner passes its touches to while the drag lasts. */
    public abstract View.OnTouchListener getTouchListener();
}
