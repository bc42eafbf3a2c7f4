package com.bralerix.datacollect.agent.config;

/**
 * Keys of the event agent's settings: which parts of a word record are kept.
 */
public class ConfigKeys {
    /** Keep the record's type key. */
    public static final String FLAG_CONTENT = "content";
    /** Keep the record's body. */
    public static final String FLAG_EXTRA = "extra";
}
