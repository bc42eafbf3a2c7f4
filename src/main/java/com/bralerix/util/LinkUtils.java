package com.bralerix.util;

import android.content.Context;

/**
 * Opens pages of the app's social accounts.
 */
public final class LinkUtils {

    private LinkUtils() {
    }

    /**
     * Opens the Facebook page in the Facebook app (appUri), or on the web (webUrl) when that app
     * can't show it.
     */
    public static void openFacebook(Context context, String appUri, String webUrl) {
        if (!EmojiUtils.isAppInstalled(context, "com.facebook.katana") || !IntentUtils.openUrl(context, appUri)) {
            IntentUtils.openUrl(context, webUrl);
        }
    }
}
