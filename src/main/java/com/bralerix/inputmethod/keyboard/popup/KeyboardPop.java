/*
 * Contract that PopupManager uses to drive a keyboard popup: show it in a container with params,
 * bind data, dismiss and destroy it, and read the flags that decide how it is attached and
 * touched.
 */
package com.bralerix.inputmethod.keyboard.popup;

import android.content.res.Configuration;
import android.view.ViewGroup;

public interface KeyboardPop {

    void onConfigurationChanged(Configuration newConfig);

    void show(ViewGroup container,KeyboardPanelParams params);

    void bindData(KeyboardPanelParams params);

    boolean isShowing();

    void dismiss();

    boolean isDismissible();

    boolean isFocusable();

    void onDestroy();

    boolean isOutsideTouchable();

    boolean isReusable();
}
