package com.bralerix.download.log;

import android.util.Log;

/**
 * Debug log of downloads and of the ad and share flows that use the same tag.
 */
public class DownloadLog {

    private static final String TAG = "DownloadLog";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
