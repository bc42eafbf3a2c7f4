/*
 * Base for popups driven by PopupManager: subclasses build the window in createPopup and show it
 * in showPopup, and dismissPopup tears the window down and unregisters the popup.
 */
package com.bralerix.popup;

import android.content.Context;
import android.view.View;

public abstract class BasePopup {
    protected DismissablePopupWindow popup;

    protected abstract void createPopup(Context context);

    protected abstract void showPopup(View anchor);

    protected void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            try {
                popup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PopupManager.getInstance().remove(this);

        // With popup set to null and the entry removed, the next PopupManager.show builds a new
        // window.
        popup = null;
    }

    public boolean isShowing() {
        return popup == null ? false : popup.isShowing();
    }
}
