package com.bralerix.datacollect.agent.config;

/**
 * Settings of the event agent's "operate" records (the app's events): on which network they may
 * be sent (0 wifi only, 1 mobile only, 2 any network) and how many records one id carries.
 */
public class OperateConfig {
    private static final OperateConfig instance = new OperateConfig();
    private int netEnv = 2;
    public int maxLines = 500;

    public static OperateConfig getInstance() {
        return instance;
    }

    public int getNetEnv() {
        return netEnv;
    }

    public void setNetEnv(int netEnv) {
        this.netEnv = netEnv;
    }
}
