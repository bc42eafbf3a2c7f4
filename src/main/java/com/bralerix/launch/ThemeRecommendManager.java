/*
 * Keeps a cached pair of theme recommendation lists that is fetched from a server and persisted to
 * a file. refresh only proceeds when the device is online and at most once per four hours of
 * wall-clock time. If nothing is in memory, it first loads the file cache in the background, then
 * starts at most one fetch task. That task skips the network while the stored request time is less
 * than a day old; otherwise it requests, parses and saves a new cache, applying error backoff by
 * shifting the stored time. Results come back on the main thread through RecommendCallback and
 * replace the in-memory cache, which getRecommendPair filters for display.
 */
package com.bralerix.launch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;

import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.request.RequestManager;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.RegionUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;


public class ThemeRecommendManager {

    private static final String TAG = LogUtils.makeTag("ThemeRecommend");

    private static ThemeRecommendManager instance = null;

    /** The recommendation server's own address, used unless another is set. */
    public static final String DEFAULT_SERVER_URL = "http://api.recommend.example/";

    /**
     * Volatile because buildRequestUrl reads it on background task threads while setServerUrl may
     * write it from another thread.
     */
    private static volatile String serverUrl = DEFAULT_SERVER_URL;

    /** Points the requests at another server (the start and tests: the stand-in); null for the default. */
    public static void setServerUrl(String url) {
        serverUrl = android.text.TextUtils.isEmpty(url) ? DEFAULT_SERVER_URL : (url.endsWith("/") ? url : url + "/");
    }

    public static synchronized ThemeRecommendManager getInstance() {
        if (instance == null) {
            instance = new ThemeRecommendManager();
        }
        return instance;
    }

    private ThemeRecommendManager() {

    }

    /**
     * Order matters. Ordinals are saved by toJson and read back by fromJson, and the server's type
     * number equals ordinal plus one. Reordering or inserting constants changes the meaning of
     * stored and fetched data.
     */
    public enum RecommendType {
        recomm, cata, theme
    }

    public static class RecommendData implements Serializable {
        public String picUrl;
        public String pkgName = "";
        public String name = "";
        public RecommendType type = RecommendType.recomm;

        private RecommendData() {
        }

        /**
         * A parse failure is logged and leaves the fields after it at their defaults. For example,
         * a missing type keeps recomm and leaves name empty, because name is read after type.
         */
        static RecommendData fromJson(JSONObject json) {
            RecommendData data = new RecommendData();
            try {
                data.picUrl = json.optString("picURL");
                data.pkgName = json.optString("pkgName");
                if (data.pkgName == null) data.pkgName = "";
                data.type = RecommendType.values()[json.getInt("type")];
                data.name = json.optString("name");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            return data;
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("picURL", picUrl);
                json.put("pkgName", pkgName);
                json.put("type", type.ordinal());
                json.put("name", name);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            return json;
        }

        public void report(String key, int i) {
            report(key, i, null);
        }

        /**
         * The n value is just recomm for recomm entries. Other types give pkgName, or
         * type-pkgName-name when a name is passed, such as theme-pkg-Blue. A negative i leaves out
         * the index.
         */
        public void report(String key, int i, String name) {
            Analytics.Extra extra = Analytics.newExtra();
            if (type == RecommendType.recomm) {
                extra.putExtra("n", type.name());
            } else {
                if (name != null) {
                    extra.putExtra("n", type.name() + "-" + pkgName + "-" + name);
                } else {
                    extra.putExtra("n", pkgName);
                }
            }
            if (i >= 0) {
                extra.putExtra("i", i + "");
            }
            StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_menu_theme",
                    key, "item", extra);
        }

        @Override
        public String toString() {
            return "RecommendData{" +
                    "picUrl='" + picUrl + '\'' +
                    ", pkgName='" + pkgName + '\'' +
                    ", name='" + name + '\'' +
                    ", type=" + type +
                    '}';
        }
    }

    /**
     * The two lists plus error and time state, saved as JSON text under sRecommFile. requestTime
     * is the wall-clock time of the last successful fetch, or a time moved back by the error
     * backoff.
     */
    private static class RecommendCache implements Serializable {
        int errorCount = 0;
        long requestTime = 0;
        List<RecommendData> recommendList1 = new LinkedList<>();
        List<RecommendData> recommendList2 = new LinkedList<>();

        public void save() {
            FileUtils.saveObject(IMEApplication.getInstance(), "sRecommFile", toJson().toString());
            if (LogUtils.isLoggable(TAG)) {
                Log.v(TAG, "save recommend data succeed");
            }
        }

        /**
         * Appends to the current lists, so it is meant for a fresh instance. A missing file leaves
         * the defaults. A parse error part-way keeps what was read before it, for example list1
         * filled but list2 empty; reqTime is required and errCnt is optional.
         */
        public void load() {
            String jsonStr = com.bralerix.util.FileUtils.loadObject(IMEApplication.getInstance(), "sRecommFile", String.class);
            if (null == jsonStr) {
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                requestTime = json.getLong("reqTime");
                errorCount = json.optInt("errCnt");
                JSONArray jsonArray1 = json.getJSONArray("recommList1");
                for (int i = 0; i < jsonArray1.length(); i++) {
                    RecommendData data = RecommendData.fromJson(jsonArray1.getJSONObject(i));
                    recommendList1.add(data);
                }
                JSONArray jsonArray2 = json.getJSONArray("recommList2");
                for (int i = 0; i < jsonArray2.length(); i++) {
                    RecommendData data = RecommendData.fromJson(jsonArray2.getJSONObject(i));
                    recommendList2.add(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("errCnt", errorCount);
                json.put("reqTime", requestTime);
                JSONArray jsonArray1 = new JSONArray();
                for (RecommendData data : recommendList1) {
                    jsonArray1.put(data.toJson());
                }
                json.put("recommList1", jsonArray1);
                JSONArray jsonArray2 = new JSONArray();
                for (RecommendData data : recommendList2) {
                    jsonArray2.put(data.toJson());
                }
                json.put("recommList2", jsonArray2);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            return json;
        }

        @Override
        public String toString() {
            return "ReqData{" +
                    "recommendList1=" + recommendList1 +
                    ", recommendList2=" + recommendList2 +
                    ", errCnt=" + errorCount +
                    ", reqTime=" + requestTime + "}";
        }
    }

    /**
     * Kept in memory only, so each process start allows an immediate check.
     */
    private long lastRequestTime = 0L;
    private FetchRecommendTask fetchTask;
    private RecommendCache cache;

    /**
     * With no cache in memory, it loads the file first and starts the fetch from the callback.
     * LoadCacheTask never returns null, so the fetch always follows.
     */
    public synchronized void refresh() {
        Context context = IMEApplication.getInstance();
        if (shouldRequest(context)) {
            if (null == cache) {
                LoadCacheTask initTask = new LoadCacheTask(new RecommendCallback() {
                    @Override
                    public void onLoaded(RecommendCache cache0) {
                        cache = cache0;
                        startFetch(cache);
                    }
                });
                initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                startFetch(cache);
            }
        }
    }

    /**
     * Claims the slot as a side effect: the time is stored whenever this returns true, so a
     * skipped or failed fetch still waits four hours. Checks at 0h and 3h give true then false;
     * one at 4h1m gives true, while exactly 4h gives false.
     */
    private boolean shouldRequest(Context context) {
        if (!EmojiUtils.isNetworkConnected(context)) {
            return false;
        }
        long n = System.currentTimeMillis();
        if (LogUtils.isLoggable(TAG)) {
            Log.v(TAG, String.format("Check request time at %1$s\n last check at %2$s",
                    String.valueOf(n), String.valueOf(lastRequestTime)));
        }
        // at most one check every 4 hours
        if (n - lastRequestTime > 14400000L) {
            lastRequestTime = n;
            return true;
        }
        return false;
    }

    /**
     * A non-null fetchTask means a fetch is running, and further calls are ignored until its
     * callback clears the field on the main thread.
     */
    private synchronized void startFetch(RecommendCache cache0) {
        if (null == fetchTask) {
            fetchTask = new FetchRecommendTask(cache0,
                    new RecommendCallback() {
                        @Override
                        public void onLoaded(RecommendCache cache) {
                            // a null result means the cached data is still fresh
                            if (cache != null) {
                                ThemeRecommendManager.this.cache = cache;
                            }
                            fetchTask = null;
                        }
                    });
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Works on copies, so filtering never alters the cache. With no cache, both lists come back
     * empty. With a cache, list1 always holds exactly one entry: either a pick, or a recomm
     * placeholder with no picture when every entry was filtered out. For example, 3 entries and a
     * time of 1000 ms pick index 1000 % 3 = 1.
     */
    public android.support.v4.util.Pair<List<RecommendData>, List<RecommendData>> getRecommendPair() {
        List<RecommendData> list1 = new LinkedList<>();
        List<RecommendData> list2 = new LinkedList<>();
        if (cache != null) {
            list1.addAll(cache.recommendList1);
            list2.addAll(cache.recommendList2);

            removeInstalledThemes(list1);
            removeInstalledThemes(list2);

            if (!list1.isEmpty()) {
                // keep a single, time-based pick from the first list
                int index = (int) (System.currentTimeMillis() % list1.size());
                RecommendData target = list1.get(index);
                list1.clear();
                list1.add(target);
            } else {
                RecommendData recommend = new RecommendData();
                recommend.type = RecommendType.recomm;
                list1.add(recommend);
            }
        }
        return new android.support.v4.util.Pair<>(list1, list2);
    }

    /**
     * Only theme entries are checked. For an installed package getPackageInfo succeeds and the
     * entry is removed; for a missing one it throws, and the exception is logged without reporting
     * while the entry stays.
     */
    private void removeInstalledThemes(List<RecommendData> list) {
        if (null == list || list.isEmpty()) {
            return;
        }
        PackageManager pm = IMEApplication.getInstance().getPackageManager();
        Iterator<RecommendData> iterator = list.iterator();
        while (iterator.hasNext()) {
            RecommendData data = iterator.next();
            if (data.pkgName != null && data.type == RecommendType.theme) {
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(data.pkgName, PackageManager.GET_GIDS);
                    if (packageInfo != null) {
                        iterator.remove();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e, false);
                }
            }
        }
    }

    /**
     * Holds the cache weakly. If it has been collected, the task starts from an error count of
     * zero and time 0, which forces a request.
     */
    private static class FetchRecommendTask extends AsyncTask<Void, Void, RecommendCache> {
        private WeakReference<RecommendCache> cacheRef;
        private RecommendCallback callback;

        FetchRecommendTask(RecommendCache cache, RecommendCallback callback) {
            this.cacheRef = new WeakReference<>(cache);
            this.callback = callback;
        }

        @Override
        protected RecommendCache doInBackground(Void... params) {
            RecommendCache data = new RecommendCache();
            RecommendCache orig = null;
            if (cacheRef != null && null != cacheRef.get()) {
                orig = cacheRef.get();
            }
            if (null != orig) {
                data.errorCount = orig.errorCount;
                data.requestTime = orig.requestTime;
            }
            long n = System.currentTimeMillis();
            long passedTime = n - data.requestTime;
            // Data counts as fresh only when requestTime is in the past and under 24 hours old, so
            // a future requestTime counts as stale. Returning null tells the callback to keep the
            // current cache, and nothing is saved.
            if (data.requestTime < n && passedTime < 86400000L) {
                if (LogUtils.isLoggable(TAG)) {
                    Log.v(TAG, String.format("Do NOT need to update data! time[%1$s]%n%2$s",
                            String.valueOf(passedTime), String.valueOf(data.requestTime)));
                }
                return null;
            } else {
                Response response = null;
                try {
                    String url = buildRequestUrl();
                    Request req = new Request.Builder().url(url).get().build();
                    response = RequestManager.getInstance().getHttpClient().newCall(req).execute();
                } catch (Exception e) {
                    LogUtils.logException(TAG, e, false);
                }
                boolean succeed = false;
                // A status code below 300 counts as success only if the body also parses with
                // error_code 0.
                if (null != response && response.code() < 300) {
                    try {
                        String resp = response.body().string();
                        android.support.v4.util.Pair<List<RecommendData>, List<RecommendData>> pair = parseResponse(resp);
                        if (null != pair) {
                            data.recommendList1.addAll(pair.first);
                            data.recommendList2.addAll(pair.second);
                            data.errorCount = 0;
                            data.requestTime = System.currentTimeMillis();
                            succeed = true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(TAG, e, true);
                    }
                }
                if (null != response) {
                    response.close();
                }

                // On failure the count rises by one, capped at 20, and the old lists are carried
                // over, so a failed fetch does not empty the cache.
                if (!succeed) {
                    data.errorCount++;
                    if (data.errorCount > 20) {
                        data.errorCount = 20;
                    }
                    if (null != orig) {
                        data.recommendList1.addAll(orig.recommendList1);
                        data.recommendList2.addAll(orig.recommendList2);
                    }
                }

                // back off 2 hours per error (max 24h) by moving the request time back
                if (data.errorCount != 0) {
                    // With 3 errors the delay is 6 hours, so requestTime becomes now minus 18
                    // hours and the 24-hour check passes again after 6 hours. From 12 errors on,
                    // the delay stays at 24 hours, requestTime becomes now, and the next fetch is
                    // a full day away.
                    long delayMS = (2 * 3600 * 1000L * data.errorCount);
                    if (delayMS > 86400000) delayMS = 86400000L;
                    if (LogUtils.isLoggable(TAG)) {
                        Log.v(TAG, "delay hours for error: " + delayMS * 24 / 86400000L);
                    }
                    passedTime = 86400000L - delayMS;
                    data.requestTime = System.currentTimeMillis() - passedTime;
                }
                if (null == data.recommendList1) {
                    data.recommendList1 = new LinkedList<>();
                }
                if (null == data.recommendList2) {
                    data.recommendList2 = new LinkedList<>();
                }
                if (LogUtils.isLoggable(TAG)) {
                    Log.v(TAG, String.format("update theme recommend list succeed!%n %1$s",
                            data.toString()));
                }
                // Saved after both success and failure, so the error count and shifted time
                // survive restarts.
                data.save();
                return data;
            }
        }

        @Override
        protected void onPostExecute(RecommendCache recommendData) {
            super.onPostExecute(recommendData);
            // Runs on the main thread; a null result means no update was needed.
            callback.onLoaded(recommendData);
        }
    }

    /**
     * doInBackground never returns null, so the callback always receives a cache, which is empty
     * when there is no file.
     */
    private static class LoadCacheTask extends AsyncTask<Void, Void, RecommendCache> {
        private RecommendCallback callback;

        LoadCacheTask(RecommendCallback callback) {
            this.callback = callback;
        }

        @Override
        protected RecommendCache doInBackground(Void... params) {
            RecommendCache data = new RecommendCache();
            data.load();
            return data;
        }

        @Override
        protected void onPostExecute(RecommendCache cache) {
            super.onPostExecute(cache);
            if (null != cache) {
                if (LogUtils.isLoggable(TAG)) {
                    Log.v(TAG, String.format("init ReqData succeed!%n%1$s",
                            cache));
                }
                callback.onLoaded(cache);
            } else {
                if (LogUtils.isLoggable(TAG)) {
                    Log.v(TAG, "init ReqData none");
                }
            }
        }
    }

    interface RecommendCallback {
        void onLoaded(RecommendCache cache);
    }

    private static String buildRequestUrl() {
        Context context = IMEApplication.getInstance();
        String countryCode = RegionUtils.getCountry();
        String deviceId = EmojiUtils.getDeviceId(context);
        String lang = RegionUtils.getLanguage();
        return String.format((Locale) null,
                "%sRecommendtheme/v2recommend?package_name=%s&device_id=%s&country=%s&lang=%s&version=%s",
                serverUrl, "com.example.ime.indian", deviceId, countryCode, lang, String.valueOf(18));
    }

    /**
     * Returns null when error_code is non-zero or any field is missing or malformed, which
     * FetchRecommendTask treats as a failed fetch.
     */
    private static android.support.v4.util.Pair<List<RecommendData>, List<RecommendData>> parseResponse(String body) {
        android.support.v4.util.Pair<List<RecommendData>, List<RecommendData>> ret = null;
        try {
            JSONObject root = new JSONObject(body);
            int err = root.getInt("error_code");
            if (err == 0) {
                JSONObject data = root.getJSONObject("data");

                JSONArray json1 = data.getJSONArray("first");
                JSONArray json2 = data.getJSONArray("second");

                ret = new android.support.v4.util.Pair<>(parseRecommendList(json1),
                        parseRecommendList(json2));
            } else {
                if (LogUtils.isLoggable(TAG)) {
                    Log.v(TAG, "bad err code " + err);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return ret;
    }

    /**
     * Each entry is added to the list before its fields are filled. pkgName holds themePkgName for
     * theme, categoryName for cata and stays empty for recomm; for example, server type 3 maps to
     * theme and reads themePkgName.
     */
    private static List<RecommendData> parseRecommendList(JSONArray array) {
        List<RecommendData> ret = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            RecommendData recommend = new RecommendData();
            ret.add(recommend);
            recommend.picUrl = json.optString("icon");
            // server types are 1-based
            recommend.type = RecommendType.values()[json.optInt("type", 1) - 1];
            if (recommend.type == RecommendType.theme) {
                recommend.pkgName = json.optString("themePkgName");
            } else if (recommend.type == RecommendType.cata) {
                recommend.pkgName = json.optString("categoryName");
            } else {
                recommend.pkgName = "";
            }
            recommend.name = json.optString("name");
        }
        return ret;
    }
}
