package com.bralerix.datacollect.agent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralerix.datacollect.agent2.AgentData;
import com.bralerix.datacollect.buffer.DataUploader;
import com.bralerix.datacollect.buffer.TaskExecutors;
import com.bralerix.datacollect.buffer.TempController;
import com.bralerix.datacollect.sdk.agent.AgentUtils;
import com.bralerix.datacollect.sdk.agent.PackHeader;
import com.bralerix.dictdownload.DictDownloadManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's event agent: events and typing records are packed (AgentData), buffered
 * (TempController), saved to disk and posted to the data server; the server's answer to an upload
 * carries the feature switches the app asks about (isFeatureEnabled, getFeatureValue).
 */
public class DataAgent {
    public static final String SDK_VERSION = "1.0";
    /** The app's own data server, used unless another address is set. */
    public static final String DEFAULT_SERVER_URL = "https://data.agent.example/";
    /** The data server; tests and the start point it at this machine. */
    private static volatile String serverUrl = DEFAULT_SERVER_URL;

    private DataAgent() {
    }

    /** Points the uploads at another server (the start and tests: the stand-in); null for the default. */
    public static void setServerUrl(String url) {
        serverUrl = TextUtils.isEmpty(url) ? DEFAULT_SERVER_URL : (url.endsWith("/") ? url : url + "/");
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    private static boolean ensureInit(Context context) {
        if (AgentData.appKey == null) {
            AgentData.appKey = context.getPackageName();
            AgentData.secretKey = context.getPackageName();
        }
        return AgentData.init(context.getApplicationContext());
    }

    /** Packs one record and adds it to the buffer, on the file thread. */
    private static void record(Context context, String type, JSONObject json) {
        if (context == null || !ensureInit(context)) {
            return;
        }
        try {
            json.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            // never for a string key
        }
        byte[] bytes = AgentData.wrapData(type, json.toString(), new PackHeader());
        if (bytes != null) {
            AgentData.lastEventTime = System.currentTimeMillis();
            TempController.saveInBackground(context.getApplicationContext(), type, bytes);
            // Posted when the post interval has passed since the last post, on a network the type allows.
            if (!AgentData.sending && AgentData.lastEventTime - AgentData.lastEventPostTime > AgentData.postInterval
                    && AgentData.canSend(context, type)) {
                uploadNow(context);
            }
        }
    }

    private static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    Object value = bundle.get(key);
                    json.put(key, value == null ? JSONObject.NULL : String.valueOf(value));
                } catch (JSONException e) {
                    // skip the key
                }
            }
        }
        return json;
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                Object v = keyValues[i + 1];
                if (v instanceof int[]) {
                    JSONArray a = new JSONArray();
                    for (int x : (int[]) v) {
                        a.put(x);
                    }
                    v = a;
                } else if (v instanceof List) {
                    v = new JSONArray((List<?>) v);
                } else if (v instanceof Bundle) {
                    v = toJson((Bundle) v);
                }
                json.put((String) keyValues[i], v == null ? JSONObject.NULL : v);
            } catch (JSONException e) {
                // skip the key
            }
        }
        return json;
    }

    /** An app event: category, action, label and its extras. */
    public static void reportEvent(Context context, String category, String action, String label, Bundle extra) {
        record(context, "operate", json("cat", category, "act", action, "label", label, "extra", extra));
    }

    /** Counts a key (e.g. "core_count_push_receive") as its own record. */
    public static void reportKey(Context context, String key) {
        record(context, "coredata", json("key", key));
    }

    public static void recordTouchEvent(Context context, int wordCount, int charCount, int keyPressCount) {
        record(context, "word", json("words", wordCount, "chars", charCount, "keys", keyPressCount));
    }

    public static void recordWordEvent(Context context, int length, boolean isBackspaceSensitive,
            List<String> wordList, int deleteCharCount) {
        record(context, "word", json("len", length, "bs", isBackspaceSensitive, "list", wordList,
                "del", deleteCharCount));
    }

    public static void recordLaunch(Context context, Bundle info) {
        record(context, "meta", json("launch", info));
    }

    public static void recordWordPoints(Context context, String word, int keyPressCount, int[] tCount,
            int[] dCount, int[] fCount) {
        record(context, "word", json("w", word, "keys", keyPressCount, "t", tCount, "d", dCount, "f", fCount));
    }

    public static void sendBatchedEvents(Context context, String pkgName, String second, String third,
            String skinId, String locales, Bundle reserved) {
        record(context, "word", json("pkg", pkgName, "s", second, "t", third, "skin", skinId,
                "locales", locales, "extra", reserved));
    }

    /** Marks the end of a typing session (the keyboard was hidden). */
    public static void markSlideBegin() {
        AgentData.lastEventTime = System.currentTimeMillis();
    }

    /** Saves the buffered records to disk. */
    public static void flushPending(final Context context) {
        if (context == null || !ensureInit(context)) {
            return;
        }
        final Context app = context.getApplicationContext();
        TaskExecutors.submitFileTask(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TempController.flushToFile(app, "word");
            }
        });
    }

    /**
     * Saves the buffer and posts every stored block to the data server now (a push message of
     * type 4 asks for it); the server's answer updates the feature switches.
     */
    public static void uploadNow(final Context context) {
        if (context == null || !ensureInit(context)) {
            return;
        }
        final Context app = context.getApplicationContext();
        AgentData.sending = true;
        final Callable<Boolean> upload = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String answer = DataUploader.uploadAll(app, serverUrl + "agent/upload");
                AgentData.sending = false;
                if (answer == null) {
                    return false;
                }
                AgentData.lastEventPostTime = System.currentTimeMillis();
                AgentUtils.putLong(app, "sp_last_event_post_time", AgentData.lastEventPostTime);
                if (answer.startsWith("{")) {
                    updateConfig(app, answer);
                }
                return true;
            }
        };
        // The flush queues the save of the buffer on the file thread; the upload is queued after it.
        TaskExecutors.submitFileTask(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TempController.flushToFile(app, "word");
                TaskExecutors.submitFileTask(upload);
                return true;
            }
        });
    }

    /**
     * Takes the feature switches of the server's config (JSON {"features": {...}}) and keeps them
     * for the next start (AgentData.init reads them back).
     */
    public static void updateConfig(Context context, String configJson) {
        try {
            JSONObject config = new JSONObject(configJson);
            if (AgentData.jsonConfig == null || !AgentData.jsonConfig.toString().equals(config.toString())) {
                // Switches that ask for dictionaries (Dango, navigation) may have come on: check now.
                DictDownloadManager.getInstance().endCheckPause();
            }
            AgentData.jsonConfig = config;
            AgentData.fetchConfigSuccess = true;
            AgentData.fetchConfigTs = System.currentTimeMillis();
            AgentUtils.putString(context, "fetch_config_json", configJson);
            AgentUtils.putLong(context, "fetch_config_ts", AgentData.fetchConfigTs);
        } catch (JSONException e) {
            AgentData.fetchConfigSuccess = false;
        }
        AgentUtils.putBoolean(context, "fetch_config_success", AgentData.fetchConfigSuccess);
    }

    /** The feature's value from the server's config, or null. */
    public static String getFeatureValue(Context context, String feature) {
        ensureInit(context);
        JSONObject config = AgentData.jsonConfig;
        if (config == null) {
            return null;
        }
        JSONObject features = config.optJSONObject("features");
        if (features == null || !features.has(feature)) {
            return null;
        }
        return features.optString(feature, null);
    }

    /** True when the server's config switches the feature on ("1" or "true"). */
    public static boolean isFeatureEnabled(Context context, String feature) {
        String value = getFeatureValue(context, feature);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static boolean isFeatureSupported(Context context, String feature) {
        return isFeatureEnabled(context, feature);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getDeviceUid(Context context) {
        return AgentUtils.getDeviceUid(context);
    }

    public static String getAppKey(Context context) {
        ensureInit(context);
        return AgentData.appKey;
    }

    public static String getChannel(Context context) {
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            // unknown installer
        }
        return TextUtils.isEmpty(installer) ? "default" : installer;
    }
}
