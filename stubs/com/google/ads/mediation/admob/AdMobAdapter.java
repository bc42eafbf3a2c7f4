package com.google.ads.mediation.admob;

/**
 * Stand-in for the Mobile Ads SDK's AdMob adapter: named only to attach network extras to a
 * request.
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
