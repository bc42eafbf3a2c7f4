package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-report SDK (not served here): it records nothing and sends
 * nothing outside the app.
 */
public final class Crashlytics {

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setString(String key, String value) {
    }

    public static void log(String message) {
    }

    public static void logException(Throwable throwable) {
    }
}
