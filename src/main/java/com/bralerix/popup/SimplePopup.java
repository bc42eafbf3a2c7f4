/*
 * Shows a full-screen popup from layout gr, centred in the anchor's window, which closes on any
 * tap on its content.
 */
package com.bralerix.popup;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.kikatech.ime.indian.R;

public class SimplePopup extends BasePopup {
    @Override
    protected void createPopup(Context context) {
        // An existing window is reused; dismissPopup sets it to null, so a later show rebuilds it.
        if (popup == null) {
            View popupView = LayoutInflater.from(context).inflate(R.layout.gr, null);

            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                }
            });

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The window spans the display's full width and height in pixels; unlike the other
            // full-screen popups, no background drawable is set here.
            popup = new DismissablePopupWindow(popupView, dm.widthPixels, dm.heightPixels);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        }
    }

    @Override
    protected void showPopup(View anchor) {
        if (popup != null && !popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }
}
