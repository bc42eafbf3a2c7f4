package com.kika.pluto.ad;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdCallbacks;
import com.xinmei.adsdk.nativeads.NativeAdLoader;
import com.xinmei.adsdk.nativeads.listener.NativeAdListener;

import java.util.Map;

/**
 * Stand-in for the ad SDK's AdManager (the code also named it under .ads, .controller and .stats).
 * There is no ad server here: every request loads nothing and reports "no fill" to its listener
 * on the main thread; the calls about shown ads have no ad to act on, and nothing is reported
 * outside the app.
 */
public final class AdManager {

    public static final int ERROR_NO_FILL = 1001;
    public static final String MESSAGE_NO_FILL = "No fill";

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private AdManager() {
    }

    public static void init() {
    }

    /** Loads nothing: reports "no fill". */
    public static void loadNativeAd(NativeAdLoader.NativeAdBuilder request, final NativeAdCallbacks.NativeAdListener listener) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(MESSAGE_NO_FILL, ERROR_NO_FILL);
                }
            }
        });
    }

    /** A keyword search that finds nothing: reports "no fill". */
    public static void loadNativeAd(NativeAdLoader.NativeAdBuilder request, final NativeAdListener listener) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(MESSAGE_NO_FILL, ERROR_NO_FILL);
                }
            }
        });
    }

    public static void registerView(NativeAd ad, View view, NativeAdCallbacks.NativeAdClickListener listener) {
    }

    public static void registerAd(NativeAd ad) {
    }

    public static void trackImpression(NativeAd ad) {
    }

    public static void openAd(NativeAd ad) {
    }

    public static void clickAd(NativeAd ad, NativeAdCallbacks.ClickCallback callback) {
    }

    public static void cancelAdClick(NativeAd ad) {
    }

    public static void releaseAd(NativeAd ad) {
    }

    public static void destroyAd(NativeAd ad) {
    }

    public static void setLocation(String longitude, String latitude) {
    }

    public static void report(Map<String, String> params) {
    }

    public static void logAdLoaded(String placementId) {
    }

    public static void logAdClicked(String placementId) {
    }
}
