/*
 * Singleton that fetches the app config from the server and pushes each successful result to
 * registered listeners. refresh allows one request per minute, cancels any request still pending,
 * and also triggers the theme recommendation refresh. Successful responses replace the cached
 * config that getConfig returns; failures are ignored, so the last good config stays.
 */
package com.bralerix.inputmethod.keyboard.config;

import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppConfigManager implements Callback<ResultData<AppConfig>> {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static AppConfigManager instance = null;

    private static final long refreshIntervalMs = TimeUnit.MINUTES.toMillis(1);
    /**
     * Starts at 0, so the first refresh passes the interval check.
     */
    private long lastRefreshTime = 0;
    /**
     * Null until the first response carrying data arrives.
     */
    private AppConfig config = null;
    private Call<ResultData<AppConfig>> pendingCall;

    public interface ConfigListener {
        void onConfigChanged(AppConfig config);
    }

    /**
     * Listeners are held weakly; adding and notifying both synchronize on this list.
     */
    private List<WeakReference<ConfigListener>> listeners = new ArrayList<>();

    public static AppConfigManager getInstance() {
        synchronized (AppConfigManager.class) {
            if (instance == null) {
                instance = new AppConfigManager();
            }
        }
        return instance;
    }

    public void addListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    @Override
    public void onResponse(Call<ResultData<AppConfig>> call, Response<ResultData<AppConfig>> response) {
        // Responses without a body or without data leave the config and listeners untouched.
        if (response != null && response.body() != null && response.body().data != null) {
            config = response.body().data;
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); ++i) {
                    WeakReference<ConfigListener> reference = listeners.get(i);
                    // Entries whose listener was collected are skipped but stay in the list.
                    if (reference != null && reference.get() != null) {
                        ConfigListener listener = reference.get();
                        listener.onConfigChanged(config);
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Call<ResultData<AppConfig>> call, Throwable t) {

    }

    /** 重新拉取配置项，距上次拉取不足1分钟则跳过 */
    public void refresh() {
        long currentTime = System.currentTimeMillis();
        // Example: a refresh at time t records t; a call at t+30s returns here, and one at t+61s
        // goes through. The time is recorded before the request, so a failed fetch also blocks the
        // next minute.
        if (currentTime - lastRefreshTime < refreshIntervalMs) {
            return;
        }
        lastRefreshTime = currentTime;
        // Only the latest call is kept; an older one still in flight is cancelled.
        if (pendingCall != null) {
            pendingCall.cancel();
        }

        pendingCall = RequestManager.getInstance().getApi().getAppConfig();
        pendingCall.enqueue(this);
        // The theme recommendations are refreshed with the config; they fetch at most once a day.
        com.bralerix.launch.ThemeRecommendManager.getInstance().refresh();
    }

    @Deprecated
    public void removeListener(ConfigListener listener) {
    }

    public AppConfig getConfig() {
        return config;
    }
}
