/*
 * Shows a full-screen native ad popup: on show it requests an ad and displays a loading view, then
 * either fills the ad layout or shows the failed placeholder. Each request gets its own
 * AdRequestListener, whose available flag is cleared on reload or close so that a late result from
 * an older request is ignored. Closing logs how long the popup was shown along with a reason code.
 * Opening the ad hands off to AdManager.clickAd. The dismiss listener releases the ad and notifies
 * the close callback unless the ad was clicked.
 */
package com.bralerix.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kika.pluto.ad.AdManager;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.download.log.DownloadLog;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.xinmei.adsdk.nativeads.NativeAdCallbacks;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdLoader;

public class AdPopup extends BasePopup implements View.OnClickListener {
    public interface AdCloseCallback {
        void onCloseAd();
    }

    private class AdRequestListener implements NativeAdCallbacks.NativeAdListener {
        /**
         * Cleared by closePopup and by the reload click; callbacks that arrive afterwards do
         * nothing, since a replacement listener may already be active.
         */
        public boolean available = true;

        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            DownloadLog.log("Request AD success. available: " + available);
            if (available) {
                AdManager.trackImpression(nativeAd);
                AdPopup.this.nativeAd = nativeAd;
                // Kept because ads with platform "FB" take a different click path and are not
                // passed to destroyAd on dismiss.
                isFacebookAd = "FB".equals(nativeAd.getPlatform());
                showAd();
            }
        }

        @Override
        public void onAdFailed(String s, int i) {
            if (available) {
                showError();
            }
        }
    }

    private Context context;
    private View popupView;
    private RelativeLayout placeholderLayout;
    private RelativeLayout adLayout;
    private View failedView;
    private View loadingView;
    private AdCloseCallback closeListener;
    private AdRequestListener adListener;
    private NativeAd nativeAd;
    private long showStartTime;
    /**
     * Set just before closePopup: 1 for the close views, 2 for a tap on the popup background, and
     * 3 when the ad is opened.
     */
    private int closeReason;
    /**
     * Set true in the constructor, which makes showPopup start a fresh request instead of
     * rendering an existing ad.
     */
    private boolean isPreloadMode;
    private boolean isFacebookAd = false;
    /**
     * Once true, the dismiss listener skips both destroying the ad and calling the close callback.
     */
    private boolean isAdClicked = false;

    public AdPopup(AdCloseCallback listener) {
        closeListener = listener;
        isPreloadMode = true;
    }

    @Override
    protected void createPopup(Context context) {
        // Stored on every call, even when the window already exists, because showAd and closePopup
        // use it for image loading and stats.
        this.context = context;
        if (popup == null) {
            popupView = LayoutInflater.from(this.context).inflate(R.layout.bp, null);

            placeholderLayout = (RelativeLayout) popupView.findViewById(R.id.jh);
            adLayout = (RelativeLayout) popupView.findViewById(R.id.l4);
            failedView = popupView.findViewById(R.id.l3);
            loadingView = popupView.findViewById(R.id.l2);
            // Hidden until showLoading runs, so showPopup decides the first state the user sees.
            loadingView.setVisibility(View.GONE);

            // view listener in ad layout
            ImageView mainImage = (ImageView) popupView.findViewById(R.id.l5);
            ImageView closeImage = (ImageView) popupView.findViewById(R.id.l7);
            View adpanel = popupView.findViewById(R.id.l8);

            // view listener in loading
            View loadingReload = popupView.findViewById(R.id.li);
            ImageView closeImageInLoading = (ImageView) popupView.findViewById(R.id.ji);

            mainImage.setOnClickListener(this);
            closeImage.setOnClickListener(this);
            adpanel.setOnClickListener(this);
            loadingReload.setOnClickListener(this);
            closeImageInLoading.setOnClickListener(this);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            popup = new DismissablePopupWindow(popupView, dm.widthPixels, dm.heightPixels);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeReason = 2;
                    closePopup(true);
                }
            });
            popup.setDismissListener(new DismissablePopupWindow.DismissListener() {
                @Override
                public void onDismiss() {
                    // A clicked ad is left alone here: the click flow already owns it, and no
                    // close callback is sent.
                    if (!isAdClicked) {
                        if (nativeAd != null && !isFacebookAd) {
                            AdManager.destroyAd(nativeAd);
                        }
                        if (closeListener != null) {
                            closeListener.onCloseAd();
                        }
                    }
                    System.gc();
                }
            });
            popup.setAnimationStyle(R.style.q1);
        }
    }

    /**
     * doDismiss is false only when an ad other than "FB" is opened, so the popup stays up under
     * its loading view until the click completes. In every case the current request is invalidated
     * and the close event is logged; for example, a popup shown at 10000 ms and closed at 13500 ms
     * logs a time of 3500.
     */
    private void closePopup(boolean doDismiss) {
        if (doDismiss) {
            dismissPopup();
        }
        if (adListener != null) {
            adListener.available = false;
            adListener = null;
        }
        adLayout = null;

        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("time", String.valueOf(System.currentTimeMillis() - showStartTime));
        extra.putExtra("reason", String.valueOf(closeReason));
        StatsReporter.logEvent(context, "keyboard_emoji_ad", "ad_popup", "page", extra);
    }

    /**
     * Replacing adListener means only this newest request can update the views; the requested
     * image size matches the creative key that showAd reads.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);

        adListener = new AdRequestListener();
        AdManager.loadNativeAd(NativeAdLoader.newBuilder("indian_keyboard_emoji_ucenter_icon_ads")
                .setPlatform("XM")
                .setImageSize("1200x628"), adListener);
    }

    /**
     * Called from onAdLoaded once nativeAd is set, or directly from showPopup when not in preload
     * mode; without an ad it falls back to showError.
     */
    private void showAd() {
        if (nativeAd != null) {
            loadingView.setVisibility(View.GONE);
            failedView.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);

            ImageView mainImage = (ImageView) popupView.findViewById(R.id.l5);
            ImageView avatarImage = (ImageView) popupView.findViewById(R.id.l9);
            TextView ratingText = (TextView) popupView.findViewById(R.id.lb);
            TextView descriptionText = (TextView) popupView.findViewById(R.id.l_);
            TextView downloadBtn = (TextView) popupView.findViewById(R.id.lh);

            // TextUtils.isEmpty treats null as empty, so a missing icon URL uses the pn drawable
            // directly.
            if (!TextUtils.isEmpty(nativeAd.getIconUrl())) {
                Glide.with(context).load(nativeAd.getIconUrl()).placeholder(R.drawable.pn).error(R.drawable.pn).centerCrop().into(avatarImage);
            } else {
                avatarImage.setImageResource(R.drawable.pn);
            }

            // Without a 1200x628 creative, the main image keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(nativeAd.getCreatives().get("1200x628"))) {
                Glide.with(context).load(nativeAd.getCreatives().get("1200x628")).placeholder(R.color.cj).
                        error(R.color.cj).centerCrop().into(mainImage);
            }

            ratingText.setText(nativeAd.getRating());

            int rating = 0;
            if (!TextUtils.isEmpty(nativeAd.getRating())) {
                try {
                    // The cast truncates, so "4.7" gives 4, cases 4 down to 1 run, and four stars
                    // show. A parse failure leaves 0, and 0 or anything above 5 reaches default
                    // and shows none.
                    rating = (int) Float.parseFloat(nativeAd.getRating());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // show as many stars as the rating, falling through to the lower ones
            switch (rating) {
                case 5:
                    popupView.findViewById(R.id.lg).setVisibility(View.VISIBLE);
                case 4:
                    popupView.findViewById(R.id.lf).setVisibility(View.VISIBLE);
                case 3:
                    popupView.findViewById(R.id.le).setVisibility(View.VISIBLE);
                case 2:
                    popupView.findViewById(R.id.ld).setVisibility(View.VISIBLE);
                case 1:
                    popupView.findViewById(R.id.lc).setVisibility(View.VISIBLE);
                default:

            }

            descriptionText.setText(nativeAd.getDescription());
            downloadBtn.setText(nativeAd.getCallToAction());
        } else {
            showError();
        }
    }

    public void showError() {
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showPopup(View anchor) {
        // The timer and the request start only when the window is not already showing, so a
        // repeated show call does not restart them.
        if (popup != null && !popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);

            showStartTime = System.currentTimeMillis();
            if (isPreloadMode) {
                showLoading();
            } else {
                showAd();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // l7 and ji are the close images bound in createPopup, one in the ad layout and one in the
        // loading view.
        if (view.getId() == R.id.l7 || view.getId() == R.id.ji) {
            DownloadLog.log("User close AD popup");
            closeReason = 1;
            closePopup(true);
        } else if (view.getId() == R.id.li) {
            DownloadLog.log("User reload AD");
            // The in-flight request is invalidated before a new one starts, so only the new
            // request's result reaches the views.
            if (adListener != null) {
                adListener.available = false;
            }
            showLoading();
        } else {
            DownloadLog.log("User open AD");
            closeReason = 3;
            // An "FB" ad is marked clicked before dismissing, so the dismiss listener neither
            // destroys it nor calls onCloseAd. Other ads stay visible under the loading view until
            // onComplete runs.
            if (isFacebookAd) {
                isAdClicked = true;
            }
            closePopup(isFacebookAd);
            if (loadingView != null && !isFacebookAd) {
                loadingView.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
            }
            AdManager.clickAd(nativeAd, new NativeAdCallbacks.ClickCallback() {
                @Override
                public void onComplete(String s) {
                    // Setting isAdClicked before dismissPopup makes the dismiss listener skip
                    // destroyAd and onCloseAd for the other ads as well.
                    nativeAd = null;
                    isAdClicked = true;
                    if (!isFacebookAd) {
                        dismissPopup();
                    }
                    AnalyticsTracker.getInstance().logEvent("fb_mobile_add_to_cart");
                }
            });
        }
    }
}
