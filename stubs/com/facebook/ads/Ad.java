package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's Ad: any ad.
 */
public interface Ad {

    void loadAd();

    void destroy();
}
