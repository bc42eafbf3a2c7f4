/*
 * Lets a drag's owner learn when the delete overlay is attached and removed.
 */
package com.bralerix.inputmethod.keyboard.drag;

import com.bralerix.inputmethod.keyboard.drag.base.DragDeleteView;

public interface DragDeleteCallback {
    void onAttach(DragDeleteView view);
    void onDetach();
}
