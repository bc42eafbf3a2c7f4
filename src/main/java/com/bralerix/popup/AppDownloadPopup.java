/*
 * Shows a full-screen prompt offering to download an app item, filling in its icon, title and
 * description from that item each time it is shown. createPopup builds the window and wires up the
 * buttons; onClick reports the choice to the listener and then dismisses, which also unregisters
 * the popup from PopupManager.
 */
package com.bralerix.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.keyboard.SupportAppItem;

public class AppDownloadPopup extends BasePopup implements View.OnClickListener {
    /**
     * Package-visible view references, assigned in createPopup and used by showPopup and onClick.
     */
    LinearLayout rootLayout;
    AppCompatTextView cancelButton;
    AppCompatTextView downloadButton;
    AppCompatTextView titleView;
    AppCompatTextView descriptionView;
    AppCompatImageView iconView;
    private View contentView;

    public interface AppDownloadListener {
        void onDownload(SupportAppItem item);

        void onCancel(SupportAppItem item);
    }

    private SupportAppItem appItem;
    private AppDownloadListener listener;

    /**
     * The item and listener stay fixed for the popup's lifetime; the listener may be null, in
     * which case clicks only dismiss.
     */
    public AppDownloadPopup(SupportAppItem appItem, AppDownloadListener listener) {
        this.appItem = appItem;
        this.listener = listener;
    }

    @Override
    protected void createPopup(Context context) {
        if (popup == null) {

            contentView = View.inflate(context, R.layout.ig, null);

            rootLayout = (LinearLayout) contentView.findViewById(R.id.k0);
            cancelButton = (AppCompatTextView) contentView.findViewById(R.id.qh);
            downloadButton = (AppCompatTextView) contentView.findViewById(R.id.mr);
            titleView = (AppCompatTextView) contentView.findViewById(R.id.g3);
            descriptionView = (AppCompatTextView) contentView.findViewById(R.id.ik);
            iconView = (AppCompatImageView) contentView.findViewById(R.id.fz);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            popup = new DismissablePopupWindow(contentView, dm.widthPixels, dm.heightPixels);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popup.setBackgroundDrawable(new BitmapDrawable());

            cancelButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            // The root layout shares this listener, so a tap outside the two buttons counts as a
            // cancel.
            rootLayout.setOnClickListener(this);
            popup.setAnimationStyle(R.style.ez);
        }
    }

    @Override
    protected void showPopup(View anchor) {
        if (popup != null && !popup.isShowing()) {
            // Binding happens here rather than in createPopup, so each show reflects the item's
            // current icon, title and description; the show event is logged with the item's
            // shortName as the tab.
            Glide.with(iconView.getContext()).load(appItem.icon).into(iconView);
            titleView.setText(appItem.getTitle());
            descriptionView.setText(appItem.description);
            StatsReporter.logEvent(contentView.getContext().getApplicationContext(), "keyboard_sticker", "download_popup", "show", Analytics.newExtra().putExtra("tab", appItem.shortName));
            // NO_GRAVITY with offsets 0,0 places the full-screen window at the top-left corner.
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The comparison is by identity: only the download button reports onDownload, while the
        // cancel button and the root layout both report onCancel. The popup is dismissed in every
        // case.
        if (v == downloadButton) {
            if (listener != null) {
                listener.onDownload(appItem);
            }
        } else {
            if (listener != null) {
                listener.onCancel(appItem);
            }
        }
        dismissPopup();
    }
}
