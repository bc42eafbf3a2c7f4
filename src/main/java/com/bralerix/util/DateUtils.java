package com.bralerix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the once-a-day checks store them.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** Today's date in the device's time zone, as "yyyy-MM-dd". */
    public static String getTodayString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
