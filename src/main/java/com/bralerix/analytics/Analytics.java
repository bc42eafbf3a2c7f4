/*
 * Times how long activities and fragments stay visible and sends those page views, along with
 * other events, to the stats and data services. Start times live in a shared static map, keyed
 * "activity_<name>" or "fragment_activity_<name>". A mark call must come before the matching track
 * call for a duration to be measured. The event methods build a Bundle, either directly or through
 * Extra. They add the keyboard language and any config-driven "f_" tags, then pass it to
 * DataAgent.reportEvent.
 */
package com.bralerix.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.remotecfg.config.ConfigInfo;
import com.remotecfg.config.ConfigManager;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Class Analytics. A helper to share common tasks with the analytics services.
 *
 */
public class Analytics {

    /**
     * Appended as "p" by trackEvent. If it is set to null, trackEvent drops events silently, while
     * logEvent and logRealtime still report.
     */
    public static String currentPage = "";
    /**
     * Start times from SystemClock.elapsedRealtime, which keeps counting through deep sleep. An
     * entry is removed once its end is tracked.
     */
    private static final Map<String, Long> startTimes = new HashMap<String, Long>();
    private static int sessionIndex = -1;
    /**
     * Sent as "kb_lang" with every event built here. It holds the literal text "null" until it is
     * assigned.
     */
    public static String keyboardLanguage = "null";

    /**
     * @return a new instance of Extra
     */
    public static Extra newExtra() {
        return new Extra();
    }

    public static void markActivityStart(Context context, String activityName) {
        // Calling this again before the end replaces the earlier start time, so only the latest
        // start is measured.
        startTimes.put("activity_" + activityName, SystemClock.elapsedRealtime());
    }

    /**
     * Duration is end minus start. For example, a start at 1000 ms and an end at 3500 ms give
     * "t"="2500". Without a prior mark, time stays 0 and "t" is left out, but the page view is
     * still reported to both trackers.
     */
    public static void trackActivityEnd(Context context, String activityName, Extra extra) {
        String key = "activity_" + activityName;
        long time = 0;

        if (startTimes.containsKey(key)) {
            long start = startTimes.get(key);
            time = SystemClock.elapsedRealtime() - start;

            // Removing the entry stops a second end call from reusing this start time.
            startTimes.remove(key);
        }

        if (extra == null) {
            extra = newExtra();
        }

        if (time > 0) {
            extra.putExtra("t", String.valueOf(time));
        }

        StatsReporter.logEvent(context, activityName, "activity", "pv", extra);

        AnalyticsTracker.getInstance().logEventTargets(activityName + "_activity", extra.getBundle(), 2);
        if (LogUtils.isLoggable("TRACK_PV")) {
            Log.v("TRACK_PV", String.format("Activity[%1$s] time[%2$s]", activityName, String.valueOf(time)));
        }
    }

    public static void markFragmentStart(String fragmentName) {
        long timestamp = SystemClock.elapsedRealtime();

        if (LogUtils.isLoggable("TRACK_PV")) {
            Log.v("TRACK_PV", String.format("Fragment[%1$s] show at time[%2$s]", fragmentName, String.valueOf(timestamp)));
        }

        startTimes.put(String.format("fragment_activity_%1$s", fragmentName), timestamp);
    }

    /**
     * Unlike trackActivityEnd, a fragment end with no recorded start reports nothing and only
     * writes a debug log.
     */
    public static void trackFragmentEnd(Context context, String activityName, String fragmentName, Extra extra) {
        String key = String.format("fragment_activity_%1$s", fragmentName);
        long time = 0;
        if (startTimes.containsKey(key)) {
            long start = startTimes.get(key);
            time = SystemClock.elapsedRealtime() - start;
            startTimes.remove(key);

            if (extra == null) {
                extra = newExtra();
            }

            if (time > 0) {
                extra.putExtra("t", String.valueOf(time));
            }

            StatsReporter.logEvent(context, activityName, fragmentName, "pv", extra);
            if (LogUtils.isLoggable("TRACK_PV")) {
                Log.v("TRACK_PV", String.format("Fragment[%1$s] hide in Activity[%2$s] time[%3$s]", fragmentName,
                        activityName, String.valueOf(time)));
            }
        } else {
            if (LogUtils.isLoggable("TRACK_PV")) {
                Log.d("TRACK_PV", String.format("Fragment[%1$s] hide in Activity[%2$s] without start", fragmentName, activityName));
            }
        }

    }

    /**
     * Passes a null Extra, so a new one is created downstream.
     */
    public static void trackEvent(Context activity, String category, String action, String label) {
        trackEvent(activity, category, action, label, null);
    }

    public static void trackEvent(Context activity, String category, String action, String label, Extra extra) {
        if (currentPage != null) {
            if (extra == null) {
                extra = newExtra();
            }
            // Written before the tags, so a tag named "p" would still end up as "f_p" and cannot
            // overwrite this value.
            extra.putExtra("p", currentPage);
            putLanguage(extra.getBundle());
            extra.putTags(category, action);
            DataAgent.reportEvent(activity, category, action, label, extra.getBundle());
        }
    }

    /**
     * When value is null the key is not written, but "p", the language and the tags are still
     * added.
     */
    public static void trackEvent(Context activity, String category, String action, String label, String key, String value) {
        if (currentPage != null) {
            Bundle extra = new Bundle();
            if (value != null) {
                extra.putString(key, value);
            }

            extra.putString("p", currentPage + "");
            putLanguage(extra);
            DataAgent.reportEvent(activity, category, action, label, addTags(category, action, extra));
        }
    }

    private static void putLanguage(Bundle extra) {
        extra.putString("kb_lang", keyboardLanguage);
    }

    public static void logEvent(Context activity, String category, String action, String label) {
        logEvent(activity, category, action, label, null, null);
    }

    public static void logEvent(Context activity, String category, String action, String label, Extra extra) {
        // Routes through logRealtime, so no "p" page field is added, unlike trackEvent.
        logRealtime(activity, category, action, label, extra == null ? newExtra() : extra);
    }

    public static void logEvent(Context activity, String category, String action, String label, String key, String value) {
        Bundle extra = new Bundle();
        if (value != null) {
            extra.putString(key, value);
        }
        putLanguage(extra);
        DataAgent.reportEvent(activity, category, action, label, addTags(category, action, extra));
    }

    public static void logRealtime(Context activity, String category, String action, String label) {
        logRealtime(activity, category, action, label, null);
    }

    public static void logRealtime(Context activity, String category, String action, String label, Extra extra) {
        if (extra == null) {
            extra = newExtra();
        }
        extra.putTags(category, action);
        putLanguage(extra.getBundle());
        DataAgent.reportEvent(activity, category, action, label, extra.getBundle());
    }

    /**
     * The "realtime_event" flag is set only when a value is present. A null value yields a bundle
     * holding just the language and the tags.
     */
    public static void logRealtime(Context activity, String category, String action, String label, String key, String value) {
        Bundle extra = new Bundle();
        if (value != null) {
            extra.putString(key, value);
            extra.putString("realtime_event","1");
        }
        putLanguage(extra);
        DataAgent.reportEvent(activity, category, action, label, addTags(category, action, extra));
    }

    public static void logRealtimeEvent(Context activity, String category, String action, String label, Extra extra) {
        if (extra == null) {
            extra = newExtra();
        }
        // Always flags this event as realtime, whether or not the caller gave an Extra.
        extra.putExtra("realtime_event","1");
        extra.putTags(category, action);
        putLanguage(extra.getBundle());
        DataAgent.reportEvent(activity, category, action, label, extra.getBundle());
    }

    public static void logRealtimeEvent(Context activity, String category, String action, String label) {
        // Delegates to the key/value logRealtime with no pair, so "realtime_event" is not set on
        // this path.
        logRealtime(activity, category, action, label, null, null);
    }

    /**
     * Mutable builder over one Bundle. getBundle returns that live Bundle, so later puts show up
     * in it.
     */
    public static class Extra {
        private Bundle bundle = new Bundle();

        public Bundle getBundle() {
            return bundle;
        }

        public Extra putExtra(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public void clear() {
            bundle.clear();
        }

        @Override
        public String toString() {
            return "Extra{" + "bundle=" + bundle + '}';
        }

        /**
         * Each tag becomes "f_<name>". An empty value is stored as "1", for example name "vip"
         * with value "" gives f_vip=1. Tags with the same name overwrite each other.
         */
        public Extra putTags(String category, String action) {
            Set<ConfigInfo.TagInfo> tagInfoSet = ConfigManager.getInstance().getTags(category, action);
            if (tagInfoSet != null) {
                for (ConfigInfo.TagInfo tagInfo : tagInfoSet) {
                    if (TextUtils.isEmpty(tagInfo.getValue())) {
                        bundle.putString("f_" + tagInfo.getName(), "1");
                    } else {
                        bundle.putString("f_" + tagInfo.getName(), tagInfo.getValue());
                    }
                }
            }
            return this;
        }
    }

    /**
     * 增加标记
     */
    public static Bundle addTags(String category, String action, Bundle extra) {
        // Does the same tag work as Extra.putTags, but on a plain Bundle. A null Bundle is
        // replaced with a new one, which is then returned.
        if (extra == null) {
            extra = new Bundle();
        }
        Set<ConfigInfo.TagInfo> tagInfoSet = ConfigManager.getInstance().getTags(category, action);
        if (tagInfoSet != null) {
            for (ConfigInfo.TagInfo tagInfo : tagInfoSet) {
                if (TextUtils.isEmpty(tagInfo.getValue())) {
                    extra.putString("f_" + tagInfo.getName(), "1");
                } else {
                    extra.putString("f_" + tagInfo.getName(), tagInfo.getValue());
                }
            }
        }
        return extra;
    }
}
