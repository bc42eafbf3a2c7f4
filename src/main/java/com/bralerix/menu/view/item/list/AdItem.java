/*
 * Menu list item that shows a native ad inside a FrameLayout. onShow calls refreshAd, which
 * attaches the ad view, shows the item title and a shaking placeholder, then rebinds a held ad or
 * requests a new one. bindAd fills in the ad's title and image and registers the view with
 * adListener. A redirect, or the popup action after a click on a non-"FB" ad, frees the current ad
 * and loads a replacement, and an ad older than ten hours is dropped on the next refresh. onHide
 * frees the ad, empties the container and dismisses any popup. refreshAd does nothing until
 * createView has run.
 */
package com.bralerix.menu.view.item.list;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.popup.ActionPopup;
import com.bralerix.popup.PopupManager;
import com.bralerix.util.EmojiUtils;
import com.xinmei.adsdk.nativeads.NativeAdCallbacks;

public class AdItem extends BaseItem {

    private ImageView coverImage;
    private ImageView adBadge;
    private TextView titleText;

    private com.xinmei.adsdk.nativeads.NativeAd nativeAd;
    private View adView;

    /**
     * elapsedRealtime of the last successful load. It is 0 before any load, so isExpired is
     * already true once uptime passes ten hours.
     */
    private long lastLoadTime = 0;

    /**
     * Built in initAnimations; it runs on the cover while an ad is awaited.
     */
    private RotateAnimation shakeAnimation;
    /**
     * Loaded from R.anim.a6; it replaces the shake once loading ends, whether the load succeeded
     * or failed.
     */
    private Animation pulseAnimation;

    /**
     * Popup from the last click on a non-"FB" ad; cancelLoader dismisses it and clears this field.
     */
    private ActionPopup adLoader;

    /**
     * Registered for the current ad in bindAd; both callbacks do nothing once nativeAd is null.
     */
    private NativeAdCallbacks.NativeAdClickListener adListener = new NativeAdCallbacks.NativeAdClickListener() {
        @Override
        public void onClick(String placement) {
            // When nativeAd.getPlatform() is not "FB", a popup is shown whose action frees this ad and loads
            // a new one.
            if (nativeAd != null) {
                String provider = nativeAd.getPlatform();
                if (!"FB".equals(provider)) {
                    adLoader = new ActionPopup();
                    adLoader.setListener(new ActionPopup.ActionCallback() {
                        @Override
                        public void onAction() {
                            // nativeAd is read again when the action fires, since a redirect or
                            // hide may have freed it after the popup opened.
                            if (nativeAd != null) {
                                com.kika.pluto.ad.AdManager.openAd(nativeAd);
                                destroyAd();
                                refreshAd();
                            }
                        }
                    });
                    PopupManager.getInstance().show(
                            KeyboardSwitcher.getInstance().getMainKeyboardView(),
                            adLoader);
                }
                Bundle params = new Bundle();
                params.putString("fb_content_type", "menu");
                AnalyticsTracker.getInstance().logEvent("fb_mobile_add_to_cart");
            }
        }

        @Override
        public void onRedirect(String placement) {
            // Dismisses any open popup unless nativeAd.getPlatform() is "FB", then frees the ad and requests
            // a new one.
            if (nativeAd != null) {
                if (!"FB".equals(nativeAd.getPlatform())) {
                    cancelLoader();
                }
                destroyAd();
                refreshAd();
                Bundle params = new Bundle();
                params.putString("fb_content_type", "menu");
                AnalyticsTracker.getInstance().logEvent("fb_mobile_add_to_cart");
            }
        }
    };

    /**
     * Receives the reply to the request made in loadAd.
     */
    private class AdCallback implements NativeAdCallbacks.NativeAdListener {

        @Override
        public void onAdLoaded(com.xinmei.adsdk.nativeads.NativeAd ad) {
            // Stamps the time that isExpired measures the ad's age from.
            lastLoadTime = SystemClock.elapsedRealtime();
            nativeAd = ad;
            bindAd();
        }

        @Override
        public void onAdFailed(String errorMessage, int code) {
            // On failure the shake gives way to the pulse, and the cover falls back to iconRes.
            clearCoverAnimation();
            startPulseAnimation();
            showPlaceholder();
        }

    }

    /**
     * Builds an AdItem from ItemBuilder's title, icon and listener; red-dot and badge settings are
     * not carried over.
     */
    public static class AdItemBuilder extends ItemBuilder {
        @Override
        public BaseItem build() {
            return buildAd();
        }

        public AdItem buildAd() {
            AdItem item = new AdItem();
            item.setTitle(title);
            item.setIconRes(iconRes);
            item.setListener(listener);
            return item;
        }
    }

    /**
     * Fetches the ad image into the cover, showing R.drawable.v5 while loading and iconRes on
     * error; either outcome ends the shake and starts the pulse.
     */
    private void loadImage(String url) {
        Glide.with(coverImage.getContext()).load(url)
                .placeholder(R.drawable.v5)
                .error(iconRes)
                .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                            String model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                            boolean isFromMemoryCache, boolean isFirstResource) {
                        clearCoverAnimation();
                        startPulseAnimation();
                        // Returning false lets Glide still set the image or the error drawable
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                            boolean isFirstResource) {
                        clearCoverAnimation();
                        startPulseAnimation();
                        return false;
                    }
                })
                .into(coverImage);
    }

    /**
     * A held ad is rebound without a new request. Otherwise a request is made only when the
     * network is up, so offline the shake keeps running.
     */
    private void loadAd() {
        if (nativeAd != null) {
            bindAd();
        } else if (EmojiUtils.isNetworkConnected(IMEApplication.getInstance())) {
            AdCallback adCallback = new AdCallback();
            // The reply goes to a new AdCallback, which stores the ad and binds it.
            com.kika.pluto.ad.AdManager.loadNativeAd(com.xinmei.adsdk.nativeads.NativeAdLoader.newBuilder("kika_keyboard_menu_ad")
                    .setPlatform("XM"),
                    adCallback);
        }
    }

    /**
     * Without an image URL the cover keeps its placeholder and its shake; the title and click
     * registration still apply.
     */
    private void bindAd() {
        if (nativeAd != null) {
            titleText.setText(nativeAd.getTitle());
            if (nativeAd.getImageUrl() != null) {
                loadImage(nativeAd.getImageUrl());
            }
            com.kika.pluto.ad.AdManager.registerView(nativeAd, adView, adListener);
        }
    }

    /**
     * Dismisses the popup only if it is showing, but always drops the reference.
     */
    private void cancelLoader() {
        if (adLoader != null && adLoader.isShowing()) {
            PopupManager.getInstance().dismiss(adLoader);
        }
        adLoader = null;
    }

    /**
     * Used on hide. It frees the ad, detaches adView from whatever parent holds it, and empties
     * the container so refreshAd can add it again.
     */
    private void release() {
        destroyAd();
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        if (view != null) {
            ((ViewGroup) view).removeAllViews();
        }
        clearCoverAnimation();
    }

    /**
     * Nulling nativeAd makes the next loadAd request a fresh ad instead of rebinding this one.
     */
    private void destroyAd() {
        if (nativeAd != null) {
            com.kika.pluto.ad.AdManager.releaseAd(nativeAd);
            nativeAd = null;
        }
    }

    private void clearCoverAnimation() {
        if (coverImage != null) {
            coverImage.clearAnimation();
        }
    }

    /**
     * Clears the background so the shake runs on the bare image; the pulse later sets
     * R.drawable.v4 as the background.
     */
    private void startShakeAnimation() {
        if (coverImage != null) {
            coverImage.clearAnimation();
            coverImage.setBackground(null);
            coverImage.startAnimation(shakeAnimation);
        }
    }

    private void startPulseAnimation() {
        if (coverImage != null) {
            coverImage.clearAnimation();
            coverImage.setBackgroundResource(R.drawable.v4);
            coverImage.startAnimation(pulseAnimation);
        }
    }

    private void showPlaceholder() {
        if (coverImage != null) {
            coverImage.setImageResource(iconRes);
        }
    }

    /**
     * Swings from -20 to 20 degrees around the point at half the width and 60% of the height, 50
     * ms per swing, reversing forever after a 50 ms start delay.
     */
    private void initAnimations() {
        shakeAnimation = new RotateAnimation(-20, 20, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.6f);
        shakeAnimation.setDuration(50);
        shakeAnimation.setInterpolator(new LinearInterpolator());
        shakeAnimation.setRepeatCount(Animation.INFINITE);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setStartOffset(50);
    }

    /**
     * 10 * 60 * 60 * 1000 = 36,000,000 ms, that is ten hours; elapsedRealtime keeps counting
     * during deep sleep, so the age holds across sleep.
     */
    private boolean isExpired() {
        return SystemClock.elapsedRealtime() - lastLoadTime > 10 * 60 * 60 * 1000;
    }


    /**
     * Does not call super, so BaseItem's layout, click callback and badge are not set up; the
     * returned FrameLayout stays empty until refreshAd adds adView.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        view = new FrameLayout(inflater.getContext());
        adView = inflater.inflate(R.layout.ew, null);
        coverImage = (ImageView) adView.findViewById(R.id.fz);
        titleText = (TextView) adView.findViewById(R.id.bo);
        adBadge = (ImageView) adView.findViewById(R.id.qp);
        initAnimations();
        pulseAnimation = AnimationUtils.loadAnimation(inflater.getContext(), R.anim.a6);
        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Every show re-attaches the ad view and rebinds or reloads the ad.
        refreshAd();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Hiding frees the ad and closes the popup, so nothing from this item stays on screen.
        release();
        cancelLoader();
    }

    /**
     * Synchronized on this item, so two calls from onShow and the ad callbacks never interleave.
     */
    public synchronized void refreshAd() {
        if (titleText == null || coverImage == null) return;
        // adView is detached first because addView throws if the view already has a parent.
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        ((ViewGroup) view).addView(adView);

        titleText.setText(title);
        coverImage.setImageResource(R.drawable.v5);
        adBadge.setVisibility(View.VISIBLE);
        startShakeAnimation();

        // A stale ad is freed so loadAd fetches a new one instead of rebinding it.
        if (isExpired()) {
            destroyAd();
        }
        loadAd();
    }

}
