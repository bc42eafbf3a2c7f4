package com.bralerix.util;

import android.util.Log;

/**
 * Logging helpers of the app: tag names, the switch that tells whether a tag logs, and the
 * places where caught exceptions are written down (and, when asked, reported).
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "Ime";

    private LogUtils() {
    }

    /** The log tag of a module, e.g. "Ime.FCM". */
    public static String makeTag(String name) {
        return DEFAULT_TAG + "." + name;
    }

    /** True when the tag's debug output is switched on (adb shell setprop log.tag.TAG DEBUG). */
    public static boolean isLoggable(String tag) {
        try {
            return Log.isLoggable(tag, Log.DEBUG);
        } catch (IllegalArgumentException e) {
            // Tags longer than the platform allows are never loggable.
            return false;
        }
    }

    public static void logException(Throwable e) {
        logException(DEFAULT_TAG, null, e, true);
    }

    public static void logException(Throwable e, boolean report) {
        logException(DEFAULT_TAG, null, e, report);
    }

    public static void logException(String tag, Throwable e, boolean report) {
        logException(tag, null, e, report);
    }

    /**
     * Writes the exception to the log under the tag; a reported one is also sent on as a crash
     * report (non-fatal).
     */
    public static void logException(String tag, String msg, Throwable e, boolean report) {
        if (e == null) {
            return;
        }
        Log.e(tag, msg != null ? msg : String.valueOf(e.getMessage()), e);
        if (report) {
            reportException(e);
        }
    }

    /** Logs a plain error message with its cause. */
    public static void logError(String msg, Throwable e) {
        Log.e(DEFAULT_TAG, msg, e);
    }

    /** Logs a plain error message. */
    public static void error(String msg) {
        Log.e(DEFAULT_TAG, msg);
    }

    /** Logs a caught exception as an error, without reporting it. */
    public static void logError(Throwable e) {
        Log.e(DEFAULT_TAG, String.valueOf(e.getMessage()), e);
    }

    /** A non-fatal crash report of a caught exception. */
    public static void reportException(Throwable e) {
        if (e != null) {
            Log.w(DEFAULT_TAG + ".Report", e);
        }
    }
}
