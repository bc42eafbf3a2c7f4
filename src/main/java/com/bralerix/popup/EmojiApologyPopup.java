/*
 * Shows a small popup at the bottom centre of the anchor's window, on a tinted background; tapping
 * its lj view logs a close event and dismisses it. getInstance creates a new popup on each call
 * and keeps it in a static field, which dismissPopup clears.
 */
package com.bralerix.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.stats.StatsReporter;

public class EmojiApologyPopup extends BasePopup implements View.OnClickListener {
    private static EmojiApologyPopup instance;

    private View contentView;

    private EmojiApologyPopup() {

    }

    public static EmojiApologyPopup getInstance() {
        instance = new EmojiApologyPopup();
        return instance;
    }

    @Override
    protected void createPopup(Context context) {
        // Unlike the other popups, this one rebuilds the window and its content view on every
        // createPopup call.
        inflateView(context);
        popup = new DismissablePopupWindow(
                contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.jk));
        popup.setBackgroundDrawable(cd);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    @Override
    protected void showPopup(View anchor) {
        if (popup != null && !popup.isShowing() && anchor != null) {
            popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Public so callers can obtain the content view; each call inflates a new layout, replaces
     * contentView and rebinds the click listener.
     */
    public View inflateView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.bq, null);
        contentView.findViewById(R.id.lj).setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void dismissPopup() {
        // The base call dismisses and unregisters the popup first; only then is the static
        // reference dropped.
        super.dismissPopup();
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lj:
                StatsReporter.logEvent(
                        view.getContext(), "emoji_popup_compatible_apology", "close", "item");
                dismissPopup();
                break;
        }
    }
}
