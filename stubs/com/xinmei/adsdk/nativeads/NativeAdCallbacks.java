package com.xinmei.adsdk.nativeads;

/**
 * Stand-in for the ad SDK's callback interfaces.
 */
public final class NativeAdCallbacks {

    private NativeAdCallbacks() {
    }

    /** The end of a request for one ad. */
    public interface NativeAdListener {
        void onAdLoaded(NativeAd ad);

        /** No ad: why, and the error code (e.g. {@code AdManager.ERROR_NO_FILL}). */
        void onAdFailed(String message, int errorCode);
    }

    /** Clicks on a registered ad view. */
    public interface NativeAdClickListener {
        /** The user clicked; the ad's target is being resolved. */
        void onClick(String placement);

        /** The ad's target was opened. */
        void onRedirect(String placement);
    }

    /** The end of a click started by the app. */
    public interface ClickCallback {
        void onComplete(String url);
    }
}
