package com.bralerix.datacollect.agent.config;

/**
 * Upload setting of the event agent's "error" records: on which network they may be sent
 * (0 wifi only, 1 mobile only, 2 any network).
 */
public class ErrorConfig {
    private static final ErrorConfig instance = new ErrorConfig();
    private int netEnv = 2;

    public static ErrorConfig getInstance() {
        return instance;
    }

    public int getNetEnv() {
        return netEnv;
    }

    public void setNetEnv(int netEnv) {
        this.netEnv = netEnv;
    }
}
