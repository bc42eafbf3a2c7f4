package com.bralerix.open.data;

import android.content.SharedPreferences;

/**
 * Base of the open platform's preference stores. A subclass names its preferences file through
 * getPrefs; the typed getters and setters here read and write single keys of it.
 */
public abstract class PrefsBase {

    protected abstract SharedPreferences getPrefs();

    protected void putInt2(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    protected int getInt2(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    protected void putLong2(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    protected long getLong2(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    protected void putBoolean2(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    protected boolean getBoolean2(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    protected void putString2(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * @return the stored value, or "" when the key is absent
     */
    protected String getString2(String key) {
        return getPrefs().getString(key, "");
    }

    protected String getStringWithDefault(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    protected void remove2(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
