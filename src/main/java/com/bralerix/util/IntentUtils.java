package com.bralerix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Intents that open links: web pages, store pages and app links.
 */
public class IntentUtils {

    /**
     * Builds the intent that opens target: a link with a scheme opens as it is, a bare package
     * name opens its store page. Null when target is empty or neither.
     */
    public static Intent buildIntent(String target) {
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        Uri uri = Uri.parse(target);
        if (!TextUtils.isEmpty(uri.getScheme())) {
            return new Intent(Intent.ACTION_VIEW, uri);
        }
        if (target.matches("[A-Za-z][\\w]*(\\.[A-Za-z][\\w]*)+")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target));
        }
        return null;
    }

    /**
     * Opens url in the app that handles it; false when nothing does.
     */
    public static boolean openUrl(Context context, String url) {
        Intent intent = buildIntent(url);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a download link (a store page or a file link), tagged with where it was opened from.
     */
    public static boolean openDownload(Context context, String url, String source) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!TextUtils.isEmpty(source) && uri.isHierarchical() && uri.getQueryParameter("referrer") == null) {
            uri = uri.buildUpon().appendQueryParameter("referrer", "utm_source=" + source).build();
        }
        return openUrl(context, uri.toString());
    }

    /**
     * Opens the store page of packageName; false when no app can show it.
     */
    public static boolean goToMarket(Context context, String packageName) {
        return openUrl(context, "market://details?id=" + packageName);
    }

    /**
     * Whether an installed app opens url.
     */
    public static boolean canHandleUrl(Context context, String url) {
        Intent intent = buildIntent(url);
        return intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }
    /**
     * Opens the store page of an app: a package name, or a store link (http(s) or market URL)
     * as it is; false when no app can show it.
     */
    public static boolean openStorePage(Context context, String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        return target.contains(":") ? openUrl(context, target) : goToMarket(context, target);
    }
}
