package com.engine.core;

/**
 * Build switches of the suggestion engine.
 */
public class EngineConfig {
    /** The engine reads the extended feature flags (six leading slots instead of two). */
    public static boolean useExtendedFlags = false;
}
