package com.bralerix.datacollect.sdk.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Device, network and preference helpers of the event agent, and the packing of its records.
 * Settings are kept in the "data_agent" preferences.
 */
public class AgentUtils {
    private static final String PREFS = "data_agent";
    private static final String TAG = "DataAgent";
    private static boolean debug = false;

    /** Bytes appended to the header of "meta" and "word" packs: the device's platform line. */
    public static byte[] tailBytes;

    /** Loads what the agent needs before its first pack. */
    public static void prepare() {
        if (tailBytes == null) {
            try {
                tailBytes = ("android;" + Build.VERSION.SDK_INT + ";" + Build.MODEL).getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                tailBytes = new byte[0];
            }
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void log(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    /** A new id: the current time in milliseconds, as text. */
    public static String generateId() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, boolean def, String key) {
        return prefs(context).getBoolean(key, def);
    }

    public static long getLong(Context context, long def, String key) {
        return prefs(context).getLong(key, def);
    }

    public static int getInt(Context context, int def, String key) {
        return prefs(context).getInt(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String def, String key) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** The device's id: ANDROID_ID, or a random id kept in the agent's preferences. */
    public static String getDeviceUid(Context context) {
        String uid = prefs(context).getString("device_uid", null);
        if (TextUtils.isEmpty(uid)) {
            uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(uid)) {
                uid = UUID.randomUUID().toString().replace("-", "");
            }
            prefs(context).edit().putString("device_uid", uid).apply();
        }
        return uid;
    }

    /**
     * [0] the device line (maker, model, OS version), [1] the locale and app version; both are kept
     * so the next start can tell a change.
     */
    public static String[] getDeviceInfo(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // unknown version
        }
        String primary = Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE;
        String secondary = Locale.getDefault().toString() + ";" + versionName;
        return new String[]{primary, secondary};
    }

    /** The device lines saved by the previous start (or null), then saves the current one. */
    public static String[] getLastDeviceInfo(Context context, String primary) {
        SharedPreferences sp = prefs(context);
        String lastPrimary = sp.getString("last_primary_info", null);
        String lastSecondary = sp.getString("last_secondary_info", null);
        sp.edit().putString("last_primary_info", primary).apply();
        if (lastPrimary == null) {
            return null;
        }
        return new String[]{lastPrimary, lastSecondary};
    }

    public static long getSessionTimeout(Context context) {
        return getLong(context, 30 * 1000L, "session_timeout");
    }

    public static long getPostInterval(Context context) {
        return getLong(context, 60 * 60 * 1000L, "post_interval");
    }

    public static long getSendTime(Context context) {
        return getLong(context, 0L, "send_time");
    }

    public static long getLastEventTime(Context context) {
        return getLong(context, 0L, "last_event_time");
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkOn(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * One record as a packet: type code (1 byte), length (int), then the UTF-8 JSON text. Null for
     * empty text.
     */
    public static byte[] buildPacket(String json, int typeCode) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            byte[] body = json.getBytes("UTF8");
            ByteBuffer bb = ByteBuffer.allocate(1 + 4 + body.length);
            bb.put((byte) typeCode);
            bb.putInt(body.length);
            bb.put(body);
            return bb.array();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Prefixes the data with its CRC32, so the server can tell a block damaged on disk or on the way.
     */
    public static byte[] safetyWrap(byte[] data) {
        if (data == null) {
            return null;
        }
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteArrayOutputStream os = new ByteArrayOutputStream(data.length + 4);
        os.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
        os.write(data, 0, data.length);
        return os.toByteArray();
    }
}
