/*
 * Decides whether hot words apply from three things: the platform version, a feature switch, and a
 * list of enabled language codes. The list is stored comma-separated in preferences under
 * "pref_key_enable_lan" and defaults to "en".
 */
package com.android.inputmethod.latin.hotword;

import android.os.Build;
import android.text.TextUtils;

import com.app.config.FeatureFlags;
import com.bralerix.application.IMEApplication;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.util.FeatureCheck;
import com.bralerix.util.PrefUtils;

import java.util.Locale;

public class HotWordSettings {

    public static boolean isHotWordEnabled() {
        // Requires API level 19 or higher and checks the device's default locale.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && isHotWordFeatureEnabled()
                && isLanguageEnabled(Locale.getDefault());
    }

    /**
     * The remote switch counts only when remote config is on; otherwise FeatureCheck decides, and
     * it defaults to false.
     */
    public static boolean isHotWordFeatureEnabled() {
        // use flags if set
        return (FeatureFlags.remoteConfigEnabled
                && DataAgent.isFeatureEnabled(IMEApplication.getInstance(), "hot_word"))
                || FeatureCheck.isEnabled(IMEApplication.getInstance(), "hot_word", false);
    }

    public static boolean isLanguageEnabled(Locale locale) {
        if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
            return false;
        }
        String result = PrefUtils.getString(IMEApplication.getInstance(), "pref_key_enable_lan",
                "en");
        // Only the language part is compared, so with a stored "en,es" the locale es_MX is enabled
        // and fr_FR is not.
        if (!TextUtils.isEmpty(result)) {
            String[] langArray = result.split(",");
            for (String lan : langArray) {
                if (locale.getLanguage().equals(lan)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void addEnabledLanguage(Locale locale) {
        if (TextUtils.isEmpty(locale.getLanguage()) || isLanguageEnabled(locale)) {
            return;
        }
        String result = PrefUtils.getString(IMEApplication.getInstance(), "pref_key_enable_lan", "en");
        // With nothing stored, the default "en" is read, so enabling fr stores "en,fr". A language
        // already listed returns early above, so duplicates are never appended.
        String value = TextUtils.isEmpty(result) ? locale.getLanguage() : result + "," + locale.getLanguage();
        PrefUtils.putString(IMEApplication.getInstance(), "pref_key_enable_lan", value);
    }
}
