package com.bralerix.datacollect.agent.config;

/**
 * Setting of the event agent's "coredata" records: its limit doubles as their network mode
 * (0 wifi only, 1 mobile only, 2 any network).
 */
public class CoreDataConfig {
    private static final CoreDataConfig instance = new CoreDataConfig();
    private int limit = 2;

    public static CoreDataConfig getInstance() {
        return instance;
    }

    public int getLimit() {
        return limit;
    }
}
