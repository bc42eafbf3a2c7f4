package com.bralerix.datacollect.agent.config;

/**
 * Extra setting of the event agent; a non-null value keeps record bodies whatever WordConfig says.
 */
public class ExtraConfig {
    private static final ExtraConfig instance = new ExtraConfig();
    private String value;

    public static ExtraConfig getInstance() {
        return instance;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
