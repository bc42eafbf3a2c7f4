package com.bralerix.datacollect.agent.config;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings of the event agent's buffered records: which parts are kept (ConfigKeys), how many
 * records the memory buffer holds, how many one id carries, and on which network they are sent.
 */
public class WordConfig {
    private static final WordConfig instance = new WordConfig();
    public Set<String> content = new HashSet<>();
    public int memLines = 50;
    public int maxLines = 1000;
    private int netEnv = 2;

    private WordConfig() {
        content.add(ConfigKeys.FLAG_CONTENT);
        content.add(ConfigKeys.FLAG_EXTRA);
    }

    public static WordConfig getInstance() {
        return instance;
    }

    public int getNetEnv() {
        return netEnv;
    }
}
