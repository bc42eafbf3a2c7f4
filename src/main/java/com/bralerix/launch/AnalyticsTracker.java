/*
 * Routes app events to several analytics back ends through one lazily created singleton. Callers
 * first store a Context with setContext, because each lazy getter (Facebook logger, Firebase
 * instance, Google Analytics tracker) reads that field on first use and keeps the result.
 * logEventTargets fans one event out by bit mask. The Facebook, Firebase and targeted Answers
 * paths only send in release builds, while logDeviceEvent, request timings and Crashlytics user
 * info are sent in every build. The nested OkHttp interceptor times each request and reports the
 * duration as a timing hit, keyed by the URL without credentials, query or fragment; failed calls
 * are rethrown.
 */
package com.bralerix.launch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.app.config.FeatureFlags;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AnalyticsTracker {

    /**
     * Shared by the lazy getters and by RequestLogInterceptor. It stays null until setContext
     * runs, so a getter called before then hands null to its library and keeps whatever object
     * results.
     */
    private Context context;
    private AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;
    private Tracker gaTracker;

    /**
     * Guards the one-time set-up in getFirebaseAnalytics and getGaTracker. getFacebookLogger and
     * setContext lock on the instance itself instead, so the two locks do not exclude each other.
     */
    private final Object lock = new Object();

    /**
     * getInstance creates this on its first call; later calls return the same object.
     */
    public static AnalyticsTracker instance;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    private AnalyticsTracker() {
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    /**
     * Logs an error line on every call in non-release builds, so each gated logging call there
     * also writes to the error log.
     */
    private boolean isReleaseBuild() {
        if (!FeatureFlags.IS_RELEASE) {
            Log.e("Tracker", "This is not a release package");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Facebook only; the event is dropped outside release builds.
     */
    public void logEvent(String eventName) {
        if (isReleaseBuild()) {
            getFacebookLogger().logEvent(eventName);
        }
    }

    /**
     * Sends to Answers, not Facebook: logEventWithTime receives a null Bundle, creates one holding
     * only the time entry, and passes it to logDeviceEvent, which is not gated on the build type.
     */
    public void logTimedEvent(String eventName, long startTime) {
        logEventWithTime(eventName, null, startTime);
    }

    public void logEvent(String eventName, Bundle params) {
        if (isReleaseBuild()) {
            getFacebookLogger().logEvent(eventName, params);
        }
    }

    // targets: bit 1 = Facebook, bit 2 = Firebase, bit 4 = Answers
    public void logEventTargets(String eventName, Bundle params, int targets) {
        // Each bit is tested on its own. For example, targets 5 (binary 101) reaches Facebook and
        // Answers but not Firebase, and 0 sends nothing.
        if ((targets & 1) == 1) {
            if (params == null) {
                logEvent(eventName);
            } else {
                logEvent(eventName, params);
            }
        }
        if ((targets & 2) == 2) {
            // A Bundle created here is reused by the Answers branch, so with targets 6 both back
            // ends receive the same empty Bundle.
            if (params == null) params = new Bundle();
            logFirebaseEvent(eventName, params);
        }
        if ((targets & 4) == 4) {
            if (params == null) params = new Bundle();
            logAnswersEvent(eventName, params);
        }
    }

    /**
     * Changes the caller's Bundle: a time entry is put into it, replacing any existing one, before
     * it goes to Answers together with the device attributes.
     */
    public void logEventWithTime(String eventName, Bundle params, long startTime) {
        if (params == null) {
            params = new Bundle();
        }
        params.putLong("time", startTime);
        logDeviceEvent(eventName, params);
    }

    /**
     * Skipped without notice when no tracker could be created. The hit uses the fixed category
     * request, id as the timing variable and category as the label.
     */
    public void logRequestTiming(String category, String id, long timeMS) {
        Tracker tracker = getGaTracker();
        if (tracker != null) {
            tracker.send(new HitBuilders.TimingBuilder("request", id, timeMS)
                    .setLabel(category).build());
        }
    }

    /**
     * The first call creates the instance from the stored Context and sets user properties once:
     * device id, locale country and language, manufacturer, time zone, screen size from the system
     * resources (for example 1080x1920) and density. Later calls return the same instance without
     * refreshing these values.
     */
    public FirebaseAnalytics getFirebaseAnalytics() {
        synchronized (lock) {
            if (firebaseAnalytics == null) {
                Context appContext = context;
                firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);

                firebaseAnalytics.setUserProperty("duid", EmojiUtils.getDeviceId(appContext));
                firebaseAnalytics.setUserProperty("x_country", Locale.getDefault().getCountry());
                firebaseAnalytics.setUserProperty("x_language", Locale.getDefault().getLanguage());
                firebaseAnalytics.setUserProperty("x_manufacturer", Build.MANUFACTURER);
                firebaseAnalytics.setUserProperty("x_time_zone", TimeZone.getDefault().getID());

                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                firebaseAnalytics.setUserProperty("x_screen_size",
                        displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
                firebaseAnalytics.setUserProperty("x_screen_density_dpi",
                        String.valueOf(displayMetrics.densityDpi));

                // A failure while reading the operator name is logged and only skips that one
                // property; the instance is still returned.
                try {
                    TelephonyManager tm = (TelephonyManager) appContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String networkOperatorName = tm.getNetworkOperatorName();
                    if (!TextUtils.isEmpty(networkOperatorName)) {
                        firebaseAnalytics.setUserProperty("x_network_operator", networkOperatorName);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e, false);
                }
            }
        }
        return firebaseAnalytics;
    }

    /**
     * Uses the Context passed in rather than the stored one, and sets the Crashlytics keys
     * regardless of build type.
     */
    public void setUserInfo(Context context) {
        Crashlytics.setUserIdentifier(EmojiUtils.getDeviceId(context));
        Crashlytics.setString("country", Locale.getDefault().getCountry());
        Crashlytics.setString("language", Locale.getDefault().getLanguage());
    }

    public void logFirebaseEvent(String eventName, Bundle params) {
        if (isReleaseBuild()) {
            getFirebaseAnalytics().logEvent(eventName, params);
        }
    }

    /**
     * An exception from GoogleAnalytics.getInstance is swallowed and leaves gaTracker null, so the
     * next call tries again. A created tracker uses full sampling, automatic exception and
     * activity tracking, and has advertising-id collection turned off.
     */
    public Tracker getGaTracker() {
        synchronized (lock) {
            if (gaTracker == null) {
                GoogleAnalytics analytics = null;
                try {
                    analytics = GoogleAnalytics.getInstance(context);
                } catch (Exception e) {
                }
                if (analytics != null) {
                    gaTracker = analytics.newTracker("UA-XXXXXXXX-X");
                    gaTracker.enableExceptionReporting(true);
                    gaTracker.setSampleRate(1.0);
                    gaTracker.enableAutoActivityTracking(true);
                    gaTracker.enableAdvertisingIdCollection(false);
                }
            }
        }
        return gaTracker;
    }

    /**
     * Requires a non-null Bundle, which logEventTargets always supplies. String, Long, Integer,
     * Float and Double values become attributes, Boolean becomes "true" or "false", and any other
     * type is dropped.
     */
    public void logAnswersEvent(String eventName, Bundle params) {
        if (FeatureFlags.IS_RELEASE) {
            CustomEvent event = new CustomEvent(eventName);
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value instanceof String) {
                    event.putCustomAttribute(key, (String) value);
                } else if (value instanceof Long) {
                    event.putCustomAttribute(key, (Long) value);
                } else if (value instanceof Integer) {
                    event.putCustomAttribute(key, (Integer) value);
                } else if (value instanceof Float) {
                    event.putCustomAttribute(key, (Float) value);
                } else if (value instanceof Double) {
                    event.putCustomAttribute(key, (Double) value);
                } else if (value instanceof Boolean) {
                    event.putCustomAttribute(key, String.valueOf(value));
                }
            }

            Answers.getInstance().logCustom(event);
        }
    }

    /**
     * Created on first use from the stored Context and reused afterwards.
     */
    public synchronized AppEventsLogger getFacebookLogger() {
        if (facebookLogger == null) {
            facebookLogger = AppEventsLogger.newLogger(context);
        }
        return facebookLogger;
    }

    /**
     * Accepts a null Bundle and sends in every build. After the params, it always adds the OS
     * attribute (for example API-28), the device name, the model and Version V-18.
     */
    public void logDeviceEvent(String eventName, Bundle params) {
        CustomEvent event = new CustomEvent(eventName);
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value instanceof String) {
                    event.putCustomAttribute(key, (String) value);
                } else if (value instanceof Long) {
                    event.putCustomAttribute(key, (Long) value);
                } else if (value instanceof Integer) {
                    event.putCustomAttribute(key, (Integer) value);
                } else if (value instanceof Float) {
                    event.putCustomAttribute(key, (Float) value);
                } else if (value instanceof Double) {
                    event.putCustomAttribute(key, (Double) value);
                } else if (value instanceof Boolean) {
                    event.putCustomAttribute(key, String.valueOf(value));
                }
            }
        }

        event.putCustomAttribute("OS", "API-" + String.valueOf(Build.VERSION.SDK_INT));
        event.putCustomAttribute("Device", Build.DEVICE);
        event.putCustomAttribute("Version", "V-" + String.valueOf(18));
        event.putCustomAttribute("Model", Build.MODEL);

        Answers.getInstance().logCustom(event);
    }

    public void logKeyboardHidden() {
        logEvent("Keyboard Hidden");
    }

    /**
     * Boot-relative timestamp of the last report; 0 means nothing has been reported yet.
     */
    private long lastHiddenReport = 0;

    public void logKeyboardHiddenThrottled() {
        // The threshold is 6 hours (21,600,000 ms). A call 5h59m after the last report is dropped;
        // one at 6h reports and restarts the interval.
        long n = SystemClock.elapsedRealtime();
        // Uses time since boot, so device clock changes have no effect. A lastHiddenReport of 0
        // means nothing was reported yet, so the first call always reports.
        if (lastHiddenReport == 0 || n - lastHiddenReport >= (60 * 60 * 1000L) * 6) {
            lastHiddenReport = n;
            logKeyboardHidden();
        }
    }

    /**
     * OkHttp interceptor that checks the INTERNET permission, measures the wall time of each call
     * and reports successful network responses to getInstance().logRequestTiming, tagged with the
     * event name given at construction.
     */
    public static class RequestLogInterceptor implements Interceptor {

        private final String eventName;

        public RequestLogInterceptor(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            long n = SystemClock.elapsedRealtime();
            Request request = chain.request();
            // Reads the singleton's Context directly, so setContext must have run before the first
            // request passes through.
            Context context = AnalyticsTracker.getInstance().context;
            String permission = "android.permission.INTERNET";
            int res = android.support.v4.content.ContextCompat.checkSelfPermission(context, permission);
            // Without the permission, the call fails before reaching the network with an
            // IOException that wraps the cause, and no timing is sent.
            if (res != PackageManager.PERMISSION_GRANTED) {
                Exception exception = new IOException("No INTERNET Permission");
                if (LogUtils.isLoggable("request")) {
                    Log.e("request", String.format("%1$s\n%2$s\n RequestError!",
                            request.url(), (SystemClock.elapsedRealtime() - n) + "ms"), exception);
                }
                throw new IOException(exception);
            }
            try {
                Response response = chain.proceed(request);
                long dur = SystemClock.elapsedRealtime() - n;
                if (LogUtils.isLoggable("request")) {
                    Log.v("request", String.format("%1$s\n%2$sms\n%3$s",
                            request.url(), String.valueOf(dur), response.code()));
                }
                if (LogUtils.isLoggable("request")) {
                    Log.d("request", "response header " + response.headers().toString());
                }
                String id = buildUrlString(request.url().newBuilder().username("").password("").build());
                // Timing is recorded only when response.networkResponse() is non-null.
                if (response.networkResponse() != null) {
                    getInstance().logRequestTiming(eventName, id, dur);
                }
                return response;
            } catch (Exception e) {
                if (LogUtils.isLoggable("request")) {
                    Log.e("request", String.format("%1$s\n%2$s\n RequestError!",
                            request.url(),
                            (SystemClock.elapsedRealtime() - n) + "ms"), e);
                }
                throw e;
            }
        }
    }

    // URL without query and fragment; the port is only added when it is not the scheme's default
    private static String buildUrlString(HttpUrl url) {
        final StringBuilder result = new StringBuilder();
        String scheme = url.scheme();
        result.append(url.scheme());
        result.append("://");
        String username = url.username();
        String password = url.password();
        if (!username.isEmpty() || !password.isEmpty()) {
            result.append(username);
            if (!password.isEmpty()) {
                result.append(':');
                result.append(password);
            }

            result.append('@');
        }
        String host = url.host();
        if (host.indexOf(':') != -1) {
            result.append('[');
            result.append(host);
            result.append(']');
        } else {
            result.append(host);
        }
        int port = url.port();
        if (port == -1) {
            port = HttpUrl.defaultPort(scheme);
        }
        if (port != HttpUrl.defaultPort(scheme)) {
            result.append(':');
            result.append(port);
        }

        List<String> pathSegments = url.pathSegments();
        int size = pathSegments.size();
        // pathSegments gives decoded segments, so %20 appears as a space. A root path has one
        // empty segment and so yields a single trailing slash.
        for (int i = 0; i < size; i++) {
            result.append('/');
            result.append(pathSegments.get(i));
        }
        return result.toString();
    }
}
