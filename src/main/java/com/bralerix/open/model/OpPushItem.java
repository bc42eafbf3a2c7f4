/*
 * Models one pushed item whose private fields its mapper reads and writes through getters and
 * setters. Two nested types sit beside it: PushItemList, the reply that carries items and per-id
 * counts, and ItemCount. getTimeString turns the stored create time into a label relative to the
 * current date on each call, using the device clock and default time zone.
 */
package com.bralerix.open.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OpPushItem {

    @JsonField(name = "app_id")
    private String mAppId;

    @JsonField(name = "id")
    private int mId;

    @JsonField(name = "preview_url")
    private String mPreviewUrl;

    @JsonField(name = "create_time")
    private long mTime;

    @JsonField(name = "title")
    private String mTitle;

    @JsonField(name = "type")
    private int mType;

    @JsonField(name = "url")
    private String mUrl;

    /**
     * 12-hour clock with an AM/PM marker, so 14:05 shows as "02:05 PM"; it is built with the
     * default locale, so the marker text follows that locale.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("hh:mm a");

    /**
     * Builds a display label for a timestamp in milliseconds. It returns the formatted time when
     * DateUtils.isSameDay(current, today) is true and "Yesterday" when it is true one day earlier. Otherwise it
     * returns an English weekday name.
     */
    private String parseTime(long time) {
        // today is read from the clock on every call, so the label for the same mTime changes as
        // days pass.
        Calendar today = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(time);

        String showString = "";

        // isSameDay compares era, year and day of year, so a time earlier today such as 09:30
        // gives "09:30 AM".
        if (DateUtils.isSameDay(current, today)) {
            showString += mDateFormat.format(current.getTime());
            return showString;
        } else {
            // Moves today back one day before the second DateUtils.isSameDay call. DAY_OF_MONTH rolls over month
            // and year boundaries.
            today.add(Calendar.DAY_OF_MONTH, -1);
            if (DateUtils.isSameDay(current, today)) {
                showString += "Yesterday";
                return showString;
            }

            // Reached for any day before yesterday and also for times after today; for example a
            // time ten days before a Friday falls on a Tuesday and gives "Tuesday".
            switch (current.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    showString += "Sunday";
                    break;
                case Calendar.TUESDAY:
                    showString += "Tuesday";
                    break;
                case Calendar.WEDNESDAY:
                    showString += "Wednesday";
                    break;
                case Calendar.THURSDAY:
                    showString += "Thursday";
                    break;
                case Calendar.FRIDAY:
                    showString += "Friday";
                    break;
                case Calendar.MONDAY:
                    showString += "Monday";
                    break;
                case Calendar.SATURDAY:
                    showString += "Saturday";
                    break;
                default:
                    break;
            }

            return showString;
        }
    }

    public String getAppId() {
        return mAppId;
    }

    public int getId() {
        return mId;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public long getTime() {
        return mTime;
    }

    /**
     * Derived on each call rather than stored, so the mapper never writes it to JSON.
     */
    public String getTimeString() {
        return parseTime(mTime);
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setPreviewUrl(String previewUrl) {
        mPreviewUrl = previewUrl;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class PushItemList {
        @JsonField(name = "apps_info")
        public List<OpPushItem> itemList;

        @JsonField(name = "update_count")
        public List<ItemCount> itemCountList;

        /**
         * Sums count across all entries: a null list gives 0, and entries with counts 2 and 3 give
         * 5.
         */
        public int getNewCount() {
            int count = 0;
            if (itemCountList != null) {
                for (ItemCount itemCount : itemCountList) {
                    count += itemCount.count;
                }
            }
            return count;
        }
    }

    /**
     * Its fields are package-private, so only code in this package, such as its mapper, reads or
     * sets them; count defaults to 0.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class ItemCount {
        @JsonField(name = "id")
        String id;

        @JsonField(name = "count")
        int count;
    }
}
