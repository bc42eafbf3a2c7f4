/*
 * Turns a "yyyy-MM-dd HH:mm:ss" string into epoch milliseconds, read in the default time zone, and
 * returns 0 for null, empty or unparsable input.
 */
package com.bralerix.push;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateParser {

    /**
     * 时间类型的String字符串 -> milliseconds时间戳
     *
     * @param timeString 时间String，格式为 yyyy-MM-dd HH:mm:ss
     * @return milliseconds时间戳，为空或解析失败时返回0
     */
    public static long parseTimeMillis(String timeString) {
        long milliseconds = 0;
        // A new formatter is built on each call, so concurrent callers never share
        // SimpleDateFormat state.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (timeString != null && !timeString.isEmpty()) {
                milliseconds = simpleDateFormat.parse(timeString).getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }
}
