package com.google.ads.mediation.facebook;

/**
 * Stand-in for the Mobile Ads SDK's Facebook mediation adapter: named only to attach network
 * extras to a request.
 */
public final class FacebookAdapter {

    private FacebookAdapter() {
    }
}
