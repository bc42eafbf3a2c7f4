/*
 * Holds the InputMethodManager system service, fetched once at construction by the service name
 * input_method.
 */
package com.bralerix.inputmethod.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public final class InputMethodHolder {
    public final InputMethodManager inputMethodManager;

    public InputMethodHolder(Context context) {
        this.inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
    }
}
