/*
 * Records which languages were enabled and when, and persists them as a JSON array under the
 * "keyActiveSubtype" preference. Callers pass a map keyed by lower-cased language. The activate
 * and deactivate methods change that map and rewrite the whole preference, and loadActiveSubtypes
 * rebuilds such a map from the stored string.
 */
package com.bralerix.dictdownload;

import android.text.TextUtils;

import com.bralerix.application.IMEApplication;
import com.bralerix.download.log.DownloadLog;
import com.bralerix.util.PrefUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubtypeActivation {
    public String language;
    public long enableTime;

    public String toJson() {
        // Produces one array element, for example {"lan":"en_US", "enableTime": 1000}.
        return String.format(Locale.US, "{\"lan\":\"%s\", \"enableTime\": %d}", language, enableTime);
    }

    /**
     * Returns null instead of throwing when "lan" or "enableTime" is missing or cannot be
     * converted, so loadActiveSubtypes skips that element.
     */
    public static SubtypeActivation fromJson(JSONObject json) {
        SubtypeActivation actSubtype = null;
        try {
            actSubtype = new SubtypeActivation();
            actSubtype.language = json.getString("lan");
            actSubtype.enableTime = json.getLong("enableTime");
        } catch (Exception e) {
            actSubtype = null;
        }
        return actSubtype;
    }

    public static void saveActiveSubtypes(Map<String, SubtypeActivation> activeSubtypes) {
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        for (String key : activeSubtypes.keySet()) {
            SubtypeActivation value = activeSubtypes.get(key);
            sb.append(value.toJson());
            sb.append(',');
        }
        // Drops the trailing comma. With an empty map the last character is '[', so the result is
        // "[]".
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(']');

        PrefUtils.putString(IMEApplication.getInstance(), "keyActiveSubtype", sb.toString());
    }

    public static void activateSubtype(Map<String, SubtypeActivation> activeSubtypes,
            String language) {
        if (language == null || activeSubtypes == null) {
            return;
        }
        // The key is lower-cased, so "en_US" and "EN_us" share one entry. An existing entry keeps
        // its first spelling and only gets a new enableTime.
        String key = language.toLowerCase();
        SubtypeActivation value = activeSubtypes.get(key);
        if (value == null) {
            value = new SubtypeActivation();
            value.language = language;
            activeSubtypes.put(key, value);
        }
        value.enableTime = System.currentTimeMillis();
        saveActiveSubtypes(activeSubtypes);
    }

    public static void activateSubtypes(Map<String, SubtypeActivation> activeSubtypes,
            Collection<String> languages) {
        if (languages == null || activeSubtypes == null) {
            return;
        }
        for (String language : languages) {
            String key = language.toLowerCase();
            SubtypeActivation value = activeSubtypes.get(key);
            if (value == null) {
                value = new SubtypeActivation();
                value.language = language;
                activeSubtypes.put(key, value);
            }
            value.enableTime = System.currentTimeMillis();
        }
        // Saves once after the loop, whereas activateSubtype saves on every call.
        saveActiveSubtypes(activeSubtypes);
    }

    public static SubtypeActivation deactivateSubtype(
            Map<String, SubtypeActivation> activeSubtypes, String language) {
        SubtypeActivation subtype = null;
        if (language != null && activeSubtypes != null) {
            // Tries the key as given, then lower-cased. The preference is rewritten even when
            // nothing was removed.
            subtype = activeSubtypes.remove(language);
            if (subtype == null) {
                subtype = activeSubtypes.remove(language.toLowerCase());
            }
            saveActiveSubtypes(activeSubtypes);
        }
        return subtype;
    }

    public static Map<String, SubtypeActivation> loadActiveSubtypes() {
        String str = PrefUtils.getString(IMEApplication.getInstance(), "keyActiveSubtype", null);
        Map<String, SubtypeActivation> results = new HashMap<String, SubtypeActivation>();
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray json = new JSONArray(str);
                for (int i = 0; i < json.length(); i++) {
                    SubtypeActivation subtypeActivation = fromJson(json.getJSONObject(i));
                    if (subtypeActivation != null) {
                        // Keyed by lower-cased language to match the activate methods. A parse
                        // error stops the loop but keeps the entries read so far, and an
                        // unparsable string gives an empty map.
                        results.put(subtypeActivation.language.toLowerCase(), subtypeActivation);
                    }
                }
            } catch (Exception e) {
                DownloadLog.logException(e);
            }
        }
        return results;
    }
}
