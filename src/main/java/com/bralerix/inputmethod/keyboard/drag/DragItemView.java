package com.bralerix.inputmethod.keyboard.drag;

import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.drag.base.ViewProvider;

/**
 * An item that can be dragged to the delete target: subclasses build the copy that follows the
 * finger.
 */
public abstract class DragItemView implements ViewProvider {
    protected abstract View createView(ViewGroup parent);

    @Override
    public View createDragView(ViewGroup parent) {
        return createView(parent);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }
}
