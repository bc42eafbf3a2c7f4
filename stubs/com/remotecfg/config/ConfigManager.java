package com.remotecfg.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the remote-config SDK (the code also named it com.remote.config.ConfigManager and
 * com.config.remote.ConfigManager). Nothing is fetched: the values come from the local settings
 * file remote_config.properties beside this class (a key left out returns the caller's default). Analytics tags are entries named {@code tag/<category>/<action>/<name>}.
 */
public class ConfigManager {

    private static final String SETTINGS_FILE = "remote_config.properties";
    private static final String TAG_PREFIX = "tag/";

    private static ConfigManager sInstance;

    private final Properties values = new Properties();

    private ConfigManager() {
        InputStream in = ConfigManager.class.getResourceAsStream(SETTINGS_FILE);
        if (in != null) {
            try {
                values.load(in);
            } catch (IOException ignored) {
                values.clear();
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public String getString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    /** The stored value as an int, or the default when it is missing or not a number. */
    public int getInt(String key, int defaultValue) {
        String value = values.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The tags configured for an event; empty when none are. */
    public Set<ConfigInfo.TagInfo> getTags(String category, String action) {
        String prefix = TAG_PREFIX + category + "/" + action + "/";
        Set<ConfigInfo.TagInfo> tags = new LinkedHashSet<>();
        for (String key : values.stringPropertyNames()) {
            if (key.startsWith(prefix) && key.length() > prefix.length()) {
                tags.add(new ConfigInfo.TagInfo(key.substring(prefix.length()), values.getProperty(key)));
            }
        }
        return tags.isEmpty() ? Collections.<ConfigInfo.TagInfo>emptySet() : tags;
    }
}
