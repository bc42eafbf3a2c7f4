/*
 * Only the timing builder is given; build returns a copy of its map.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders: builds a hit's parameters.
 */
public class HitBuilders {

    /** A user-timing hit. */
    public static class TimingBuilder {
        private final Map<String, String> params = new HashMap<>();

        public TimingBuilder(String category, String variable, long value) {
            params.put("&t", "timing");
            params.put("&utc", category);
            params.put("&utv", variable);
            params.put("&utt", String.valueOf(value));
        }

        public TimingBuilder setLabel(String label) {
            params.put("&utl", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
