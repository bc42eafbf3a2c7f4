/*
 * Callback invoked with a view when that view is attached.
 */
package com.bralerix.inputmethod.keyboard;

import android.view.View;

public interface ViewAttachListener {
    void onViewAttached(View view);
}
