package com.bralerix.open.data;

import android.content.SharedPreferences;

/**
 * Base of the open platform's preference stores. A subclass names its preferences file through
 * getPrefs; the typed getters and setters here read and write single keys of it.
 */
public abstract class PrefsBase {

    protected abstract SharedPreferences getPrefs();

    protected void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    protected int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    protected void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    protected long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    protected void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    protected void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * @return the stored value, or "" when the key is absent
     */
    protected String getString(String key) {
        return getPrefs().getString(key, "");
    }

    protected String getStringWithDefault(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    protected void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
