package com.bralerix.inputmethod.keyboard.drag.base;

/**
 * Told how a drag-to-delete ends: the item comes back (onResume), is hidden while it is dragged
 * (onPause), or was dropped on the delete target (onDismiss).
 */
public interface DragDeleteListener {
    void onResume();

    void onPause();

    void onDismiss();
}
