package com.remotecfg.config;

/**
 * Stand-in for the remote-config SDK's config model: the analytics tag entries the code reads.
 */
public class ConfigInfo {

    /** One tag (name and value) that the config attaches to an analytics event. */
    public static class TagInfo {
        private final String name;
        private final String value;

        public TagInfo(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
