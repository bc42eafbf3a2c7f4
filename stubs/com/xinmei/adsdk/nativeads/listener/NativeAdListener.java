package com.xinmei.adsdk.nativeads.listener;

import com.xinmei.adsdk.nativeads.NativeAd;

import java.util.List;

/**
 * Stand-in for the ad SDK's listener of a keyword search, which answers with a list of ads.
 */
public interface NativeAdListener {

    void onAdsLoaded(List<NativeAd> ads);

    /** No ads: why, and the error code. */
    void onError(String message, int errorCode);
}
