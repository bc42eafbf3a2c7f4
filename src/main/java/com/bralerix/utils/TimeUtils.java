package com.bralerix.utils;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Times as the news list shows them.
 */
public class TimeUtils {

    /**
     * "5 minutes ago", "yesterday" ... for a time in milliseconds.
     */
    public static CharSequence formatTime(Context context, long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }
}
