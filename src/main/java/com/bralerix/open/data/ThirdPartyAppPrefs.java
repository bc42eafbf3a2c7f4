/*
 * Gives each third-party app its own private preferences file, named from the app id, with helpers
 * to read, write and remove string values in it.
 */
package com.bralerix.open.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralerix.open.model.ThirdPartyAppInfo;

public class ThirdPartyAppPrefs {
    public static SharedPreferences getPrefs(Context context, ThirdPartyAppInfo appInfo) {
        // For id "42" the file is "3rd_party_app_42", so apps with the same id share one file.
        return context.getSharedPreferences("3rd_party_app_" + appInfo.getId(), Context.MODE_PRIVATE);
    }

    public static String getString(Context context, ThirdPartyAppInfo appInfo, String key, String defaultValue) {
        return getPrefs(context, appInfo).getString(key, defaultValue);
    }

    public static void removeKey(Context context, ThirdPartyAppInfo appInfo, String key) {
        // apply() updates memory at once and writes to disk in the background, so no result is
        // reported.
        getPrefs(context, appInfo).edit().remove(key).apply();
    }

    public static void putString(Context context, ThirdPartyAppInfo appInfo, String key, String value) {
        getPrefs(context, appInfo).edit().putString(key, value).apply();
    }
}
