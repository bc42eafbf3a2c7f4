/*
 * Keeps open-platform settings in one private preferences file behind a single shared instance:
 * icon show counts, the last opened app, a saved page, per-app on and push switches, debug app
 * details, the cached app list JSON and the enabled app ids. Reads and writes go through the
 * PrefsBase helpers, which use getPrefs() for storage. The enabled-id list is filled lazily: when
 * nothing is stored, the default-shown apps from OpenPlatformUtils are taken and saved.
 */
package com.bralerix.open.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralerix.application.IMEApplication;
import com.bralerix.open.OpDeveloperActivity;
import com.bralerix.open.detail.PageInfo;
import com.bralerix.open.model.ThirdPartyAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OpPlatformPrefs extends PrefsBase {
    private static OpPlatformPrefs instance = null;
    /**
     * Fetched once when the single instance is built, so the application object must exist before
     * getInstance() is first called.
     */
    private SharedPreferences prefs = IMEApplication.getInstance().getSharedPreferences("open_platform", Context.MODE_PRIVATE);

    private OpPlatformPrefs() {
    }

    @Override
    protected synchronized SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static OpPlatformPrefs getInstance() {
        if (instance == null) {
            instance = new OpPlatformPrefs();
        }

        return instance;
    }

    public void setIconShowCount(int count) {
        putInt("icon_show_count", count);
    }

    public int getIconShowCount() {
        return getInt("icon_show_count", 0);
    }

    public void setLastAccessApp(String name) {
        putString("op_last_access_app", name);
    }

    public void recordIconShowTime() {
        putLong("last_report_icon_show_time", System.currentTimeMillis());
    }

    public long getLastReportIconShowTime() {
        return getLong("last_report_icon_show_time", 0L);
    }

    public String getLastAccessApp() {
        return getString("op_last_access_app");
    }

    public void saveAppPage(PageInfo pageInfo) {
        if (pageInfo != null) {
            putString("save_app_page", pageInfo.toString());
        } else {
            remove("save_app_page");
        }
    }

    /**
     * A saved page is treated as absent once it is too old, so callers do not need to check its
     * age.
     */
    public PageInfo getSavedAppPage() {
        PageInfo pageInfo = PageInfo.fromJson(getString("save_app_page"));
        if (pageInfo == null)
            return null;
        // The limit is 20 * 60 * 1000 = 1,200,000 ms, i.e. 20 minutes; a page stamped exactly 20
        // minutes ago is already rejected.
        if (System.currentTimeMillis() - pageInfo.getTimeStamp() >= 20 * 60 * 1000) {
            return null;
        }
        return pageInfo;
    }

    public void setAppOn(String name, boolean isOn) {
        // Per-app keys are the name with a suffix joined directly, so "news" gives
        // "newsis_app_on"; an app that was never set counts as on.
        putBoolean(name + "is_app_on", isOn);
    }

    public boolean isAppOn(String name) {
        return getBoolean(name + "is_app_on", true);
    }

    public void setPushOn(String name, boolean isOn) {
        putBoolean(name + "is_push_on", isOn);
    }

    /**
     * Push is reported off whenever the app itself is off, whatever its own push flag holds.
     */
    public boolean isPushOn(String name) {
        if (isAppOn(name)) {
            return getBoolean(name + "is_push_on", true);
        }
        return false;
    }

    public void setMsgUpdateTime(String name, String updateTime) {
        putString(name + "msg_update_time", updateTime);
    }

    public String getMsgUpdateTime(String name) {
        return getStringWithDefault(name + "msg_update_time", null);
    }

    /**
     * The app id comes from OpDeveloperActivity's static field rather than appInfo, and the cache
     * is cleared afterwards so readers rebuild their data.
     */
    public void saveDebugAppInfo(ThirdPartyAppInfo appInfo) {
        putString("debug_app_name", appInfo.getAppName());
        putString("debug_app_icon", appInfo.getAppIconUrl());
        putString("debug_preview_url", appInfo.getAppShowUrl());
        putString("debug_url", appInfo.getUrl());
        putString("debug_package_name", appInfo.getPackageName());
        putString("debug_app_id", OpDeveloperActivity.debugAppId);
        OpenPlatformUtils.clearCache();
    }

    public ThirdPartyAppInfo getDebugAppInfo() {
        String appName = getStringWithDefault("debug_app_name", null);
        String appIcon = getStringWithDefault("debug_app_icon", null);
        String previewUrl =  getStringWithDefault("debug_preview_url", null);
        String url =  getStringWithDefault("debug_url", null);
        String packageName =  getStringWithDefault("debug_package_name", null);
        String appId = getString("debug_app_id");
        // Null is returned only when all five fields are empty; the app id is not part of this
        // check.
        if (TextUtils.isEmpty(appName) && TextUtils.isEmpty(appIcon) && TextUtils.isEmpty(previewUrl)
                && TextUtils.isEmpty(url) && TextUtils.isEmpty(packageName)) {
            return null;
        }
        return new ThirdPartyAppInfo(appId, appName, appIcon, previewUrl, url, packageName, 0);
    }

    public String getThirdPartyApps() {
        return getString("third_party_apps");
    }

    public void setThirdPartyApps(String json) {
        putString("third_party_apps", json);
    }

    /**
     * A stored list wins; otherwise default-shown apps become the list, and it is saved only when
     * non-empty, so an empty default is rebuilt on each call. If the stored JSON breaks partway,
     * the ids read before the error are returned.
     */
    public synchronized List<String> getEnabledAppIds() {
        Logger.logError("get app list  ");
        String appIds;

        List<String> ids = new ArrayList<>();
        appIds = getStringWithDefault("enabled_app_id_list", null);
        if (appIds != null) {
            try {
                JSONArray jsonArray = new JSONArray(appIds);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            List<ThirdPartyAppInfo> appInfos = OpenPlatformUtils.loadAppInfos(false);
            if (appInfos != null) {
                for (ThirdPartyAppInfo info : appInfos) {
                    if (info.isDefaultShow()) {
                        ids.add(info.getId());
                    }
                }
                if (ids.size() > 0) {
                    saveEnabledAppIds(ids);
                }
            }
        }
        return ids;
    }

    /**
     * Shares the instance lock with getEnabledAppIds, so a save cannot interleave with the lazy
     * fill. The ids are written as a JSON array string, e.g. ["a","b"].
     */
    public synchronized void saveEnabledAppIds(List<String> appIds) {
        JSONArray idsArray = new JSONArray();
        for (String id : appIds) {
            idsArray.put(id);
        }
        String json = idsArray.toString();
        Logger.logError("save app list : " + json);
        putString("enabled_app_id_list", json);
    }
}
