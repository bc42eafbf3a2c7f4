package com.bralerix.inputmethod.keyboard.drag;

import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.drag.base.DragDeleteView;
import com.bralerix.inputmethod.keyboard.drag.base.ViewProvider;

/**
 * A drag-to-delete overlay: the drag runs from binding the item until it is dropped on the target
 * (the item is deleted) or released elsewhere (the item comes back).
 */
public abstract class DragBaseView extends DragDeleteView {
    protected boolean dragging;

    abstract View createView(ViewGroup parent);

    abstract void bind(ViewGroup parent, ViewProvider provider);

    @Override
    public View buildView(ViewGroup parent) {
        return createView(parent);
    }

    @Override
    public void bindProvider(ViewGroup parent, ViewProvider provider) {
        bind(parent, provider);
        dragging = true;
        if (listener != null) {
            listener.onPause();
        }
    }

    protected void onDrop() {
        dragging = false;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    protected void onCancel() {
        dragging = false;
        if (listener != null) {
            listener.onResume();
        }
    }
}
