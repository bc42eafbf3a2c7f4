package com.bralerix.datacollect.agent.config;

/**
 * Upload setting of the event agent's "meta" records: on which network they may be sent
 * (0 wifi only, 1 mobile only, 2 any network).
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private int netEnv = 2;

    public static ConfigManager getInstance() {
        return instance;
    }

    public int getNetEnv() {
        return netEnv;
    }

    public void setNetEnv(int netEnv) {
        this.netEnv = netEnv;
    }
}
