package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's native ad. None is ever loaded here.
 */
public class NativeAd implements Ad {

    NativeAd() {
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void destroy() {
    }
}
