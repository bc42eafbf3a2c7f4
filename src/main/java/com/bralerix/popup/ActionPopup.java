/*
 * Shows a full-screen popup from layout fs that closes on any tap on its content and runs a
 * callback whenever it is dismissed. PopupManager calls createPopup and then showPopup; closing
 * goes through BasePopup.dismissPopup, whose dismiss call triggers the listener wired up here.
 */
package com.bralerix.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.kikatech.ime.indian.R;

public class ActionPopup extends BasePopup {
    public interface ActionCallback {
        void onAction();
    }

    private ActionCallback listener;

    @Override
    protected void createPopup(Context context) {
        // An existing window is reused; dismissPopup sets popup to null, so the next show through
        // PopupManager builds a new one.
        if (popup == null) {
            View popupView = LayoutInflater.from(context).inflate(R.layout.fs, null);

            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                }
            });

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            popup = new DismissablePopupWindow(popupView, dm.widthPixels, dm.heightPixels);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // A non-null background lets PopupWindow treat outside touches and the back key as
            // dismissals.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setDismissListener(new DismissablePopupWindow.DismissListener() {
                @Override
                public void onDismiss() {
                    // The callback is read when the dismiss happens, so setListener may be called
                    // after the popup is built.
                    if (listener != null) {
                        listener.onAction();
                    }
                }
            });
        }
    }

    @Override
    protected void showPopup(View anchor) {
        if (popup != null && !popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }
}
