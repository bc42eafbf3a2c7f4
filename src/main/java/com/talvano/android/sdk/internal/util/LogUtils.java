/*
 * Logs long text at debug level in pieces, and tests strings for emptiness.
 */
package com.talvano.android.sdk.internal.util;

import android.util.Log;

public class LogUtils
{
    public static void logLongMessage(String tag, String msg)
    {
        int maxLength = 1024;
        int start = 0;
        // A 2500-character message logs 1024, 1024, then 452 characters. An empty message still
        // logs once.
        while(msg.length() - start > maxLength)
        {
            Log.d(tag, msg.substring(start,start+maxLength));
            start += maxLength;
        }

        Log.d(tag, msg.substring(start));
    }

    /**
     * Checks if a String is empty ("") or null.
     */
    public static boolean isNullOrEmpty(final String str)
    {
        return str == null || str.length() == 0;
    }
}
