/*
 * A PopupWindow that runs a listener before each dismiss and skips showing when the anchor is not
 * attached to a window.
 */
package com.bralerix.popup;

import android.view.View;
import android.widget.PopupWindow;

public class DismissablePopupWindow extends PopupWindow {
    private DismissListener dismissListener;

    public DismissablePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void dismiss() {
        if (dismissListener != null) {
            // The listener runs while the window is still showing, before the base class removes
            // it.
            dismissListener.onDismiss();
        }

        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Without a window token the base call cannot add the window, so nothing is shown.
        if (parent != null && parent.getWindowToken() != null) {
            super.showAtLocation(parent, gravity, x, y);
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
