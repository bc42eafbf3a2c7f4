package com.bralerix.inputmethod.keyboard.drag.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the copy of an item that follows the finger during a drag-to-delete, and is told when
 * the drag ends with the item shown again or removed.
 */
public interface ViewProvider {
    View createDragView(ViewGroup parent);

    void onShow();

    void onHide();
}
