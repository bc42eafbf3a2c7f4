/*
 * Builds a full-width tip whose text names the companion app and, for the guide type, can add that
 * app's guide picture; showPopup then places it at the top of the anchor's window. createPopup has
 * to run before showPopup, because showPopup does nothing while popup is null. A tap anywhere on
 * the tip dismisses it.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.launch.MauiManager;
import com.bralerix.popup.BasePopup;
import com.bralerix.popup.DismissablePopupWindow;
import com.kikatech.ime.indian.R;

/**
 * A tip over the keyboard for users who came from the companion app: type 1 points at the menu
 * where that app's theme is, type 2 shows the app's guide picture. A tap closes it.
 */
public class MauiTipPopup extends BasePopup {
    public static final int TYPE_MENU = 1;
    public static final int TYPE_GUIDE = 2;

    private final int type;

    public MauiTipPopup(int type) {
        this.type = type;
    }

    @Override
    protected void createPopup(Context context) {
        // The view is built only while popup is null, so later calls keep the first view and its
        // text.
        if (popup == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.maui_tip, null);
            TextView text = (TextView) view.findViewById(R.id.maui_tip_text);
            ImageView image = (ImageView) view.findViewById(R.id.maui_tip_image);
            String appName = MauiManager.getInstance().getMauiAppName(context);
            // Any type other than TYPE_GUIDE, including values outside the two constants, gets the
            // menu text.
            if (type == TYPE_GUIDE) {
                Drawable guide = MauiManager.getInstance().getGuideImage(context);
                // Without a guide picture the image keeps the visibility from its layout, and only
                // the text is set.
                if (guide != null) {
                    image.setImageDrawable(guide);
                    image.setVisibility(View.VISIBLE);
                }
                text.setText(context.getString(R.string.maui_tip_guide, appName));
            } else {
                text.setText(context.getString(R.string.maui_tip_menu, appName));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                }
            });
            popup = new DismissablePopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(true);
        }
    }

    @Override
    protected void showPopup(View anchor) {
        // Showing needs an anchor attached to a window, because PopupWindow cannot show without a
        // window token; an already showing tip is not shown twice.
        if (popup != null && !popup.isShowing() && anchor != null && anchor.getWindowToken() != null) {
            // Gravity.TOP with zero offsets puts the tip at the top edge of the anchor's window.
            popup.showAtLocation(anchor, Gravity.TOP, 0, 0);
        }
    }
}
