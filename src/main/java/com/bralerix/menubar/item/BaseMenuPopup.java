/*
 * Shows a full-screen popup that previews generated media and lets the user send it or close it.
 * showPopup displays the window and then calls the subclass's loadImage, which is expected to
 * store its AsyncTask in loadTask. Dismissing the window cancels that task and clears loadTask.
 * Subclasses supply the loading, the send action and the stats category.
 */
package com.bralerix.menubar.item;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.popup.BasePopup;
import com.bralerix.popup.DismissablePopupWindow;
import com.bralerix.widget.RatioImageView;

public abstract class BaseMenuPopup extends BasePopup implements View.OnClickListener {
    private View rootView;
    protected RatioImageView imageView;
    protected View placeholderView;
    private AppCompatTextView closeButton;
    protected AppCompatTextView sendButton;
    /**
     * Set by subclasses in loadImage. The dismiss listener cancels it so that a result arriving
     * after the window closes is ignored.
     */
    protected AsyncTask loadTask;

    @Override
    protected void createPopup(Context context) {
        if (popup == null) {
            // Chooses between two layouts depending on whether the keyboard's theme mode equals 2.
            int id = LatinIME.instance.getThemeMode() == 2 ?
                    R.layout.ep : R.layout.eo;
            rootView = LayoutInflater.from(context).inflate(id, null);
            // The root spans the whole screen, so a tap on it that no child consumes closes the
            // popup.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// out side of popup
                    dismissPopup();
                }
            });
            imageView = (RatioImageView) rootView.findViewById(R.id.fz);
            placeholderView = rootView.findViewById(R.id.ki);
            closeButton = (AppCompatTextView) rootView.findViewById(R.id.qh);
            sendButton = (AppCompatTextView) rootView.findViewById(R.id.qi);
            closeButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // Sized to the full display in pixels, so the window covers the screen and centres its
            // content.
            popup = new DismissablePopupWindow(rootView, width, height);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            // PopupWindow needs a background on older Android versions for outside touches and the
            // back key to dismiss it.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The loading task checks isCancelled before touching views, so cancelling
                    // here stops a late result from updating the hidden popup.
                    if (loadTask != null) {
                        loadTask.cancel(true);
                        loadTask = null;
                    }
                }
            });
        }
    }

    @Override
    protected void showPopup(View anchor) {
        // Skipping an already showing window avoids starting a second load task over the first.
        if (popup != null && !popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            loadImage(anchor.getContext());
        }
    }

    abstract void loadImage(Context context);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qh:
                dismissPopup();
                break;
            // The popup is dismissed before sending. Subclasses keep the loaded data in their own
            // fields, so cancelling the task does not lose it.
            case R.id.qi:
                dismissPopup();
                sendContent(v);
                // The send event is logged only when the subclass returns a non-empty category.
                if (!TextUtils.isEmpty(getCategory())) {
                    StatsReporter.logEvent(v.getContext(), "keyboard_menubar",
                            "send", "item",
                            "category", getCategory());
                }
                break;
        }
    }

    abstract String getCategory();

    abstract void sendContent(View view);
}
