package com.bralerix.open.data;

import android.util.Log;

/**
 * Debug log of the open platform: writes the message under one tag.
 */
public class Logger {
    private static final String TAG = "OpenPlatform";

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
