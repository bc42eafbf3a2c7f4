package com.bralerix.datacollect.agent.config;

/**
 * Upload setting of the event agent's "ad" records: on which network they may be sent
 * (0 wifi only, 1 mobile only, 2 any network).
 */
public class AdConfig {
    private static final AdConfig instance = new AdConfig();
    private int netEnv = 2;

    public static AdConfig getInstance() {
        return instance;
    }

    public int getNetEnv() {
        return netEnv;
    }

    public void setNetEnv(int netEnv) {
        this.netEnv = netEnv;
    }
}
