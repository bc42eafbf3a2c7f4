package com.xinmei.adsdk.nativeads;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the ad SDK's native ad: the texts and images of one ad. The stand-in SDK loads no
 * ads, so none is ever made; the getters exist for the code that shows an ad.
 */
public class NativeAd {

    private String id;
    private String title;
    private String description;
    private String callToAction;
    private String sponsor;
    private String rating;
    private String iconUrl;
    private String imageUrl;
    private String platform;
    private String storeInfo;
    private String triggerWord;
    private String[] tags = new String[0];
    private Map<String, String> creatives = Collections.emptyMap();

    NativeAd() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getSponsor() {
        return sponsor;
    }

    /** The star rating as text, e.g. "4.5". */
    public String getRating() {
        return rating;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** The main image's URL. */
    public String getImageUrl() {
        return imageUrl;
    }

    /** Image URLs by size, e.g. "1200x628". */
    public Map<String, String> getCreatives() {
        return creatives;
    }

    /** The ad network that served the ad ("FB" for Facebook). */
    public String getPlatform() {
        return platform;
    }

    public String getStoreInfo() {
        return storeInfo;
    }

    /** The Facebook ad behind this one when the platform is "FB", else null. */
    public com.facebook.ads.NativeAd getFacebookAd() {
        return null;
    }

    /** The word that the keyword search matched. */
    public String getTriggerWord() {
        return triggerWord;
    }

    public String[] getTags() {
        return tags;
    }
}
