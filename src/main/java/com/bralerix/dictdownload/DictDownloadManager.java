/*
 * Decides when to ask the server whether a newer dictionary exists, and starts its download.
 * updateDictionaries gathers locales on a background thread and calls requestDictUpdate for each
 * engine and dictionary type. requestDictUpdate applies an eight-hour error limit, requestDict
 * finds the installed version and builds the API call, and requestDictInfo sends that call on the
 * application handler while honouring the server's max-age for each URL. A newer version goes
 * either to the caller's callback or straight to startDownload, which has its own eight-hour retry
 * limit fed by recordFailure. The single instance holds all of this throttling state.
 */
package com.bralerix.dictdownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.CollectionPools.DictEngines;
import com.android.inputmethod.latin.CollectionPools.DictFiles;
import com.android.inputmethod.latin.CollectionPools.DictPaths;
import com.bralerix.application.IMEApplication;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadObserver;
import com.bralerix.download.DownloadRequest;
import com.bralerix.inputmethod.keyboard.dango.DangoManager;
import com.android.inputmethod.latin.navigation.NavigationManager;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;
import com.bralerix.model.app.DictLocalInfo;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.util.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DictDownloadManager {
    /**
     * Receives the outcome of a server check: onData with a newer dictionary; onError(1) when no
     * response body arrives or the call fails; onError(0) when no newer version is offered or the
     * check was skipped because of the cache age.
     */
    public static interface DictDownloadCallback {
        void onError(int code);

        void onData(DictDownloadData dictData);
    }

    private static final String TAG = LogUtils.makeTag("DictDownload");

    private static DictDownloadManager instance = new DictDownloadManager();

    private final Context context;
    private final SharedPreferences prefs;

    /**
     * Server-check failures counted in the current eight-hour window, which starts at
     * lastSyncTime. More than 3 failures block further requestDictUpdate calls until the window
     * ends.
     */
    private int errorCount = 0;
    private long lastSyncTime = 0;

    /**
     * For each request URL, holds the time the last check was sent and the max-age in milliseconds
     * read from that response's Cache-Control header. A URL is checked again when either value is
     * missing or when the age has elapsed.
     */
    private Map<String, Long> lastRequestTimes = new HashMap<String, Long>();
    private Map<String, Long> cacheAges = new HashMap<String, Long>();

    /**
     * Download failures recorded by recordFailure in the window starting at lastDownloadResetTime;
     * startDownload applies the same eight-hour, more-than-3 rule here as requestDictUpdate does
     * to errorCount.
     */
    private int retryCount = 0;
    private long lastDownloadResetTime = 0;

    /**
     * Wall-clock time of the last updateDictionaries run; a value of 0 lets the next run through.
     */
    private long lastUpdateCheckTime = 0;

    /**
     * Runs from the static initializer when the class is first loaded, so the context is whatever
     * IMEApplication.getInstance() returns at that moment.
     */
    private DictDownloadManager() {
        context = IMEApplication.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static DictDownloadManager getInstance() {
        return instance;
    }

    private void requestDictInfo(Call call, final DictDownloadCallback callback, final int version) {
        final String urlKey = call.request().url().toString();
        long now = System.currentTimeMillis();
        // Skip the request while the server's max-age for this URL has not elapsed
        if (!lastRequestTimes.containsKey(urlKey) || !cacheAges.containsKey(urlKey)
                || lastRequestTimes.get(urlKey) == null
                || now - lastRequestTimes.get(urlKey) >= cacheAges.get(urlKey)) {
            // The send time is stored before the call goes out. When no cache age is known yet, a
            // second check for the same URL made before this response arrives is still sent.
            lastRequestTimes.put(urlKey, now);
            call.enqueue(new Callback<ResultData<DictDownloadData>>() {
                @Override
                public void onResponse(final Call<ResultData<DictDownloadData>> call,
                        Response<ResultData<DictDownloadData>> response) {
                    if (response == null || response.body() == null) {
                        incrementErrorCount();
                        if (callback != null) {
                            callback.onError(1);
                        }
                        return;
                    }

                    // A nonzero server errorCode counts toward the error limit, but the data is
                    // still examined below.
                    if (response.body().errorCode != 0) {
                        incrementErrorCount();
                    }

                    final DictDownloadData dictData = response.body().data;
                    // An update is taken only when needDown is 1 and the offered version is above
                    // the installed one. For example, installed 3 and offered 3 goes to the else
                    // branch.
                    if (dictData != null && dictData.needDown == 1 && dictData.dictInfo != null
                            && dictData.dictInfo.version > version) {
                        if (callback != null) {
                            callback.onData(dictData);
                            // With a callback, the caller decides whether to download; without
                            // one, the download starts here and the Cache-Control header is read
                            // below.
                            return;
                        } else {
                            startDownload(dictData, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(0);
                            return;
                        }
                    }
                    // Both callback branches return above, so cache ages are recorded only for
                    // checks made without a callback.
                    try {
                        String cacheControl = response.headers().get("Cache-Control");
                        if (!TextUtils.isEmpty(cacheControl)) {
                            // Only the first directive is read and treated as max-age:
                            // "max-age=300, public" gives "300", stored as 300000 ms. A first
                            // directive with no '=' stores nothing, and a non-numeric value is
                            // logged and ignored.
                            String[] split = cacheControl.split(",");
                            String maxAge = split[0];
                            if (!TextUtils.isEmpty(maxAge)) {
                                split = maxAge.split("=");
                                if (split.length > 1) {
                                    long cacheAge = Long.parseLong(split[1].trim()) * 1000;
                                    cacheAges.put(call.request().url().toString(), Long.valueOf(cacheAge));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }

                @Override
                public void onFailure(Call<ResultData<DictDownloadData>> call, Throwable t) {
                    incrementErrorCount();
                    if (callback != null) {
                        callback.onError(1);
                    }
                }
            });
        } else {
            // Skipped because of the cache age; reported the same way as a check that found no
            // update.
            if (callback != null) {
                callback.onError(0);
            }
        }
    }

    /**
     * Checks without a callback go through here. For example, 4 failed checks inside one window
     * make errorCount 4, so calls are dropped until eight hours after lastSyncTime. The next call
     * after that resets the count and proceeds.
     */
    public void requestDictUpdate(final int requestEngineType, int dictType, String requestLocale) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            // 28800000 ms is eight hours. A new window starts at the first call after the previous
            // window ended, not at a fixed time.
            if (now - lastSyncTime < 28800000) {
                if (errorCount > 3) {
                    return;
                }
            } else {
                lastSyncTime = now;
                errorCount = 0;
            }
        }
        requestDict(requestEngineType, dictType, requestLocale, null);
    }

    public void requestDict(final int requestEngineType, int dictType, String requestLocale,
            final DictDownloadCallback callback) {
        final boolean abTest = DataAgent.isFeatureEnabled(IMEApplication.getInstance(), "ab_dictionary");
        final int mappedEngineType = DictEngines.mapEngineType(requestEngineType);
        List<DictLocalInfo> localList = DictFiles.getLocalDicts();
        // When there is no installed-dictionary list at all, a file already at the locale's
        // default path means nothing is requested. "en_US" maps to Locale("en", "US"), and "en"
        // maps to Locale("en").
        if (localList == null || localList.size() == 0) {
            String[] split = requestLocale.split("_");
            File localFile = new File(DictPaths.getLocaleFilePath(requestEngineType, dictType,
                    split.length > 1 ? new Locale(split[0], split[1]) : new Locale(split[0])));
            if (localFile.exists()) {
                return;
            }
        }
        if (localList == null) {
            localList = new ArrayList<DictLocalInfo>();
        }
        String localLocale = requestLocale;
        int localVersion = 0;
        int localIsABTestDict = 0;
        // Looks for an exact match on engine type, locale and dictionary type; the matching
        // entry's locale, version and A/B flag are sent with the request.
        for (DictLocalInfo localInfo : localList) {
            if (requestEngineType == localInfo.engineType
                    && TextUtils.equals(requestLocale, localInfo.usingLocale)
                    && dictType == localInfo.dictType) {
                localLocale = localInfo.usingLocale;
                localVersion = localInfo.version;
                localIsABTestDict = localInfo.isABTestDict;
                break;
            }
        }
        // Fall back to a dictionary stored under the bare language code
        if (localVersion == 0) {
            // A version of 0, whether found or not, triggers this second pass. For example, a
            // request for "pt_BR" with only "pt" installed sends localLocale "pt" and that entry's
            // version, while requestLocale stays "pt_BR".
            for (DictLocalInfo localInfo : localList) {
                if (requestEngineType == localInfo.engineType
                        && TextUtils.equals(requestLocale.split("_")[0], localInfo.usingLocale)
                        && dictType == localInfo.dictType) {
                    localLocale = localInfo.usingLocale;
                    localVersion = localInfo.version;
                    localIsABTestDict = localInfo.isABTestDict;
                    break;
                }
            }
        }

        // The call is only built here. Sending it is posted to the application handler, so
        // requestDictInfo and its throttling maps run there rather than on the caller's thread.
        final Call call = RequestManager.getInstance().getApi().checkDictUpdate(requestLocale,
                localLocale, localVersion, requestEngineType, mappedEngineType, dictType, abTest ? 1 : 0,
                localIsABTestDict);
        // requestDictInfo compares the offered version against this installed version.
        final int version = localVersion;
        IMEApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                requestDictInfo(call, callback, version);
            }
        });
    }

    /**
     * Passing observers skips the retry limit and replaces the default DictDownloadNotifier. A
     * null or empty array gets the notifier, but only null is subject to the limit.
     */
    public void startDownload(DictDownloadData dictData, DownloadObserver[] observers) {
        long now = System.currentTimeMillis();
        if (now - lastDownloadResetTime < 28800000) {
            if (retryCount > 3 && observers == null) {
                return;
            }
        } else {
            lastDownloadResetTime = now;
            retryCount = 0;
        }
        DictDownloadInfo dictInfo = dictData.dictInfo;

        DownloadRequest request = DownloadManager.getInstance().getRequest(dictInfo.downloadUrl);
        // If a request for the same URL already exists with status 2, nothing new is started.
        // Otherwise a new request is created for the URL.
        if (request != null && request.getResult().getStatus() == 2) {
            return;
        }
        String destinationPath = DictFiles.getDownloadPath(dictData);
        request = DownloadManager.getInstance().createRequest(dictInfo.downloadUrl, destinationPath);
        if (observers == null || observers.length == 0) {
            request.addObserver(new DictDownloadNotifier(dictData, dictData.toDownLocale));
        } else {
            for (DownloadObserver observer : observers) {
                request.addObserver(observer);
            }
        }
        DownloadManager.getInstance().enqueue(request);
    }

    /** The next updateDictionaries runs even within 10 minutes of the last check (new feature switches). */
    public void endCheckPause() {
        lastUpdateCheckTime = 0;
    }

    public void updateDictionaries() {
        // 600000 ms is ten minutes. Math.abs also lets a run through when the clock has moved back
        // by more than ten minutes.
        if (Math.abs(System.currentTimeMillis() - lastUpdateCheckTime) <= 600000) {
            return;
        }
        // Stamped before the thread starts, so a second call made during the scan returns at once.
        lastUpdateCheckTime = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Locales come from the active subtypes, when SubtypeManager is initialized, and
                // from the saved activations. The Dango set takes only the former, and only while
                // the Dango switch is on.
                Set<String> dictLocales = new HashSet<String>();
                Set<String> dangoLocales = new HashSet<String>();
                if (SubtypeManager.isInitialized()) {
                    for (SubtypeData subtype : SubtypeManager.getInstance(IMEApplication.getInstance())
                            .getActiveSubtypes()) {
                        if (subtype.getSubtype() != null
                                && subtype.getSubtype().getLocale() != null) {
                            dictLocales.add(subtype.getSubtype().getLocale());
                            if (DangoManager.getInstance().isSwitchOn()) {
                                dangoLocales.add(subtype.getSubtype().getLocale());
                            }
                        }
                    }
                }
                Map<String, SubtypeActivation> activatedSubtypes = SubtypeActivation
                        .loadActiveSubtypes();
                for (String key : activatedSubtypes.keySet()) {
                    SubtypeActivation subtypeActivation = activatedSubtypes.get(key);
                    String locale = subtypeActivation.language;
                    dictLocales.add(locale);
                }

                // Each request below goes through requestDictUpdate, so the eight-hour error limit
                // applies to all of them.
                for (String locale : dictLocales) {
                    requestDictUpdate(DictEngines.defaultEngineType(), 0, locale);
                }

                if (NavigationManager.isBrowserNavigationEnabled()) {
                    for (String locale : dictLocales) {
                        // Example: with default locale en_IN, dictionary locale "en" requests
                        // "en_IN", while "hi" requests "hi". When the default locale has no
                        // country, the dictionary locale is used as is.
                        if (Locale.getDefault().toString().startsWith(locale)
                                && !TextUtils.isEmpty(Locale.getDefault().getCountry())) {
                            requestDictUpdate(
                                    4,
                                    0,
                                    new Locale(Locale.getDefault().getLanguage(), Locale
                                            .getDefault().getCountry()).toString());
                        } else {
                            requestDictUpdate(4, 0, locale);
                        }
                    }
                }
                if (NavigationManager.isBrowserSearchEnabled()
                        || NavigationManager.isBrowserWebSearchEnabled()) {
                    for (String locale : dictLocales) {
                        requestDictUpdate(DictEngines.defaultEngineType(), 6, locale);
                    }
                }
                if (NavigationManager.isKappiEnabled()) {
                    for (String locale : dictLocales) {
                        requestDictUpdate(6, 0, locale);
                    }
                }
                if (DangoManager.getInstance().isDangoEnabled()) {
                    // The engine A/B state is toggled once per run, before the loop, so every
                    // Dango locale in one run asks for the same engine type.
                    DangoManager.getInstance().toggleEngineAb();
                    for (String locale : dangoLocales) {
                        if (DangoManager.getInstance().isEngineAb()) {
                            requestDictUpdate(100, 0, locale);
                        } else {
                            requestDictUpdate(2, 0, locale);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Called on download errors and unzip failures, and feeds startDownload's limit. Only an
     * expired window resets the count.
     */
    public void recordFailure() {
        retryCount++;
    }

    /**
     * Synchronized on the instance, the same lock requestDictUpdate holds while reading and
     * resetting the count.
     */
    private synchronized void incrementErrorCount() {
        errorCount++;
    }
}
