/*
 * Supports a keyboard's open platform of third-party apps. It decides whether the platform is on,
 * keeps the app list stored in OpPlatformPrefs as JSON, and lets other code look apps up. The
 * parsed list and an id-to-app map are cached in static fields. Any save or debug-app change calls
 * clearCache(), so the next getAppList() or findAppInfo() reparses the stored JSON. Other helpers
 * build request tokens, take WebView screenshots, clear web data, share links and open apps.
 * Static holders let one component leave a key listener, EditorInfo, size JSON or
 * InputConnectionListener for another to read.
 */
package com.bralerix.open.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.InputSettings;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.hotword.HotWordSettings;
import com.app.config.FeatureFlags;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.open.InputConnectionListener;
import com.bralerix.open.OpDeveloperActivity;
import com.bralerix.open.PageConfig;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.page.LatestPage;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.FeatureCheck;
import com.bralerix.util.FileNameUtils;
import com.bralerix.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPlatformUtils {

    public static boolean debugMode = false;

    /**
     * Copied from debugMode once, when the class loads, so later writes to debugMode do not change
     * this flag.
     */
    private static boolean forceEnabled = debugMode;

    public static boolean showPlaceholder = false;

    /**
     * Null means not loaded yet. getAppList() fills it, and clearCache() empties it again.
     */
    private static List<ThirdPartyAppInfo> cachedApps = null;

    /**
     * Maps app id to app. It is built by cacheAppMap() from the full stored list, so it also holds
     * apps that are switched off.
     */
    private static Map<String, ThirdPartyAppInfo> cachedAppMap = null;

    private static View.OnKeyListener keyListener;

    private static EditorInfo editorInfo = null;

    private static String sizeJson = null;

    private static InputConnectionListener platformStore;

    /**
     * Builds the map on first use by parsing the stored list, which itself fills the map through
     * cacheAppMap(). Returns null if nothing is stored or the id is unknown.
     */
    public static ThirdPartyAppInfo findAppInfo(String appId) {
        if (cachedAppMap == null) {
            List<ThirdPartyAppInfo> list = loadAppInfos(false);
            cacheAppMap(list);
        }
        ThirdPartyAppInfo appInfo = null;
        if (null != cachedAppMap) {
            appInfo = cachedAppMap.get(appId);
            // Falls back to LatestPage.LATEST_APP_INFO for "native.latest" only when the map has
            // no entry for that id. If nothing is stored at all, the map stays null and even this
            // id returns null.
            if (null == appInfo && "native.latest".equals(appId)) {
                appInfo = LatestPage.LATEST_APP_INFO;
            }
        }
        return appInfo;
    }

    public static boolean canShowForLocale() {
        if (!isOpenPlatformEnabled()) {
            return false;
        }
        if (forceEnabled) {
            return true;
        }
        String language = null;
        Locale locale = InputSettings.getInstance().getCurrentLocale();
        if (null != locale) {
            language = locale.toString();
        }
        // The locale string must match exactly. For example, "en_GB" or a null locale gives false.
        if (!"en".equals(language) && !"en_US".equals(language)) {
            return false;
        }
        return AppConfig2.getInstance().isSuggestionEnabled();
    }

    /**
     * The plain text is the file-name form of the emoji version with the app id appended. It is
     * encrypted with AesUtils under the fixed key literal. Null context or app info gives null.
     */
    public static String buildAppToken(Context context, ThirdPartyAppInfo appInfo) {
        String token = null;
        if (context != null && appInfo != null) {
            String emojiVersion = EmojiUtils.getEmojiVersion(context);
            String appId = appInfo.getId();
            String plainText = FileNameUtils.toFileName(emojiVersion) + appId;
            token = AesUtils.encrypt(plainText, "PLACEHOLDER_KEY0");
        }
        return token;
    }

    /** Whether the content provider of uri belongs to the app's own package. */
    public static boolean isAppProvider(Context context, ThirdPartyAppInfo appInfo, Uri uri) {
        if (appInfo == null || uri.getAuthority() == null) {
            return false;
        }
        ProviderInfo provider = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        return provider != null && TextUtils.equals(provider.packageName, appInfo.getPackageName());
    }

    public static String replaceFileUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.replace("file:///", "http://127.0.0.1:8080/");
    }

    public static String addressToJson(Address addressObj, double lat, double lon) {
        String jsonStr = null;
        try {
            JSONObject obj = new JSONObject();
            // Without an Address, only the lat/lon arguments are written. With one, these
            // arguments are ignored and the address's own coordinates are used.
            if (addressObj == null) {
                obj.put("mLatitude", lat);
                obj.put("mLongitude", lon);
            } else {
                obj.put("mAdminArea", addressObj.getAdminArea());
                obj.put("mCountryCode", addressObj.getCountryCode());
                obj.put("mCountryName", addressObj.getCountryName());
                obj.put("mLocality", addressObj.getLocality());
                obj.put("mFeatureName", addressObj.getFeatureName());
                obj.put("mPostalCode", addressObj.getPostalCode());
                obj.put("mSubAdminArea", addressObj.getSubAdminArea());
                obj.put("mSubLocality", addressObj.getSubLocality());
                obj.put("mThoroughfare", addressObj.getThoroughfare());
                obj.put("mSubThoroughfare", addressObj.getSubThoroughfare());
                obj.put("mLatitude", addressObj.getLatitude());
                obj.put("mLongitude", addressObj.getLongitude());
            }
            // On JSONException the method returns null.
            jsonStr = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Returns the cached list when there is one, without checking whether the stored JSON has
     * changed since.
     */
    public static List<ThirdPartyAppInfo> getAppList() {
        if (null != cachedApps) {
            return cachedApps;
        }
        try {
            List<ThirdPartyAppInfo> list;
            // In this mode the list follows the order of the enabled ids. Each id is resolved
            // through findAppInfo(), and unknown ids are dropped.
            if (AppConfig2.getInstance().isNoAppTable()) {
                list = new ArrayList<>();
                for (String appId : OpPlatformPrefs.getInstance().getEnabledAppIds()) {
                    ThirdPartyAppInfo appInfo = findAppInfo(appId);
                    if (null != appInfo) {
                        list.add(appInfo);
                    }
                }
            } else {
                list = loadAppInfos(true);
            }
            if (list == null) {
                list = new ArrayList<>();
            }
            // The native "latest" entry always goes first, and the placeholder, when enabled, goes
            // last, before any debug app.
            prependNativeApp(list, IMEApplication.getInstance());
            if (debugMode) {
                OpPlatformPrefs prefs = OpPlatformPrefs.getInstance();
                ThirdPartyAppInfo debugAppInfo = prefs.getDebugAppInfo();
                if (null != debugAppInfo) {
                    list.add(debugAppInfo);
                }
            }
            cachedApps = list;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure both caches are cleared, so this call returns null and the next call
            // tries again.
            clearCache();
        }
        return cachedApps;
    }

    /**
     * Changes the given list in place and returns that same list. Null arguments give null and
     * leave the list untouched.
     */
    public static List<ThirdPartyAppInfo> prependNativeApp(List<ThirdPartyAppInfo> list,
            Context context) {
        if (list == null || context == null) {
            return null;
        }
        list.add(0, LatestPage.LATEST_APP_INFO);
        if (showPlaceholder) {
            list.add(new ThirdPartyAppInfo());
        }
        return list;
    }

    public static String saveScreenshot(WebView webView) throws IOException {
        if (null == webView) {
            return null;
        }
        // Lays the view out at its full content height, so that the drawing cache covers the whole
        // page and not just the visible part. The cast needs the parent to give
        // FrameLayout.LayoutParams, and the original params are restored at the end.
        int height = webView.getContentHeight();
        FrameLayout.LayoutParams originLP = (FrameLayout.LayoutParams) webView.getLayoutParams();
        webView.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        webView.setDrawingCacheEnabled(true);
        // The cache bitmap is copied before the cache is disabled, because disabling it drops the
        // cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(webView.getDrawingCache());
        webView.setDrawingCacheEnabled(false);
        String now = String.valueOf(System.currentTimeMillis());
        File targetFile = new File(FileUtils.getScreenshotDir(webView.getContext()),
                "Screenshot_" + now + ".jpg");
        boolean saved = true;
        OutputStream out = null;
        try {
            out = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
        } catch (final Exception e) {
            e.printStackTrace();
            saved = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        bitmap.recycle();
        webView.setLayoutParams(originLP);
        // Returns the file URI string of the saved JPEG (quality 85), or null when writing failed.
        return saved ? Uri.fromFile(targetFile).toString() : null;
    }

    /**
     * Returns null when nothing is stored or parsing fails. When enabledOnly is true, a new list
     * with only the apps whose isAppOn() is true is returned. Otherwise the parsed list itself is
     * returned.
     */
    public static List<ThirdPartyAppInfo> loadAppInfos(boolean enabledOnly) {
        try {
            List<ThirdPartyAppInfo> appsCopy = null;
            String jsonStr = OpPlatformPrefs.getInstance().getThirdPartyApps();
            if (!TextUtils.isEmpty(jsonStr)) {
                List<ThirdPartyAppInfo> originApps = LoganSquare.parseList(jsonStr,
                        ThirdPartyAppInfo.class);
                // The id map is built from the full parsed list whatever enabledOnly is, but only
                // if it is still null.
                cacheAppMap(originApps);
                if (enabledOnly) {
                    appsCopy = new ArrayList<>();
                    OpPlatformPrefs prefs = OpPlatformPrefs.getInstance();
                    if (null != originApps) {
                        for (int i = 0; i < originApps.size(); i++) {
                            ThirdPartyAppInfo appInfo = originApps.get(i);
                            if (prefs.isAppOn(appInfo.getId())) {
                                appsCopy.add(appInfo);
                            }
                        }
                    }
                } else {
                    appsCopy = originApps;
                }
            }
            return appsCopy;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares the new list with the stored one, then always saves the new one. Example: stored
     * {A:t1, B:t2} and new {A:t1} gives false. New {A:t1, C:t5} gives true (C is new). New {A:t9}
     * gives true (changed update time). An empty or missing stored list gives true. Apps found
     * only in the stored list do not affect the result.
     */
    public static boolean hasAppListChanged(Context context, List<ThirdPartyAppInfo> list) {
        if (context == null || null == list) {
            return false;
        }

        boolean hasChanged = true;
        List<ThirdPartyAppInfo> lastList = loadAppInfos(false);
        compare:
        if (null != lastList && 0 != lastList.size()) {
            boolean hasUpdate = false;
            for (ThirdPartyAppInfo newApp : list) {
                boolean hasSame = false;
                for (ThirdPartyAppInfo lastApp : lastList) {
                    // getId() and getUpdateTime() on stored and new apps are dereferenced
                    // directly, so both must be non-null.
                    if (lastApp.getId().equals(newApp.getId())) {
                        hasSame = true;
                        if (!lastApp.getUpdateTime().equals(newApp.getUpdateTime())) {
                            hasUpdate = true;
                        }
                        break;
                    }
                }
                if (!hasSame) {
                    // an app that was not stored before counts as a change
                    break compare;
                }
            }
            hasChanged = hasUpdate;
        }

        // Saving also clears both caches, so later lookups see the new list.
        saveAppList(list);
        return hasChanged;
    }

    /**
     * Check if there has new message
     *
     * @param appInfo The target app's info
     * @return If the target app has new message
     */
    public static boolean hasNewMessage(ThirdPartyAppInfo appInfo) {
        // appInfo must be non-null.
        if (appInfo.isNative()) {
            return false;
        }
        if (OpPlatformPrefs.getInstance().isPushOn(appInfo.getId())) {
            // A badge is only worked out when push is on for this app but push is off in
            // AppConfig2.
            if (AppConfig2.getInstance().isPushEnabled()) {
                return false;
            }
            String msgUpdateTime = OpPlatformPrefs.getInstance().getMsgUpdateTime(appInfo.getId());
            if (!TextUtils.isEmpty(msgUpdateTime)) {
                if (!appInfo.getId().equals(OpDeveloperActivity.debugAppId) && !appInfo.isNative()
                        && !msgUpdateTime.equals(appInfo.getMsgUpdateTime())) {
                    return true;
                }
            } else {
                OpPlatformPrefs.getInstance()
                        .setMsgUpdateTime(appInfo.getId(), appInfo.getMsgUpdateTime());
            }
        }
        return false;
    }

    public static boolean isOpenPlatformEnabled() {
        if (!FeatureFlags.openPlatformAvailable || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // don't support API level < 19
            return false;
        }
        // Force mode or the remote "open_platform" feature check turns the platform on directly.
        // Otherwise both the default locale's hotword language setting and the AppConfig2 flag
        // must allow it.
        if (!forceEnabled && !FeatureCheck.isEnabled(IMEApplication.getInstance(), "open_platform", false)) {
            if (!HotWordSettings.isLanguageEnabled(Locale.getDefault())) {
                return false;
            }
            return AppConfig2.getInstance().isOpenPlatformEnabled();
        }
        return true;
    }

    // Delete cookies and cached files
    public static void clearWebCache(Context context, WebView webView) {
        if (context != null && webView != null) {
            // createInstance() must come before getInstance(), which throws if no instance exists
            // yet.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            // Passing true also deletes the WebView's disk cache files, not just the in-memory
            // ones.
            webView.clearCache(true);
        }
    }

    /**
     * Stores the list as JSON and drops both caches. Returns false for a null list or a
     * serialization error.
     */
    public static boolean saveAppList(List<ThirdPartyAppInfo> list) {
        if (null == list) {
            return false;
        }
        try {
            String jsonStr = LoganSquare.serialize(list, ThirdPartyAppInfo.class);
            OpPlatformPrefs.getInstance().setThirdPartyApps(jsonStr);
            clearCache();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both branches add FLAG_ACTIVITY_NEW_TASK because context need not be an Activity. An
     * installed app without a launch activity is left alone.
     */
    public static void openApp(Context context, String pkg) {
        if (context == null || pkg == null) {
            return;
        }
        if (EmojiUtils.isAppInstalled(context, pkg)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If the app is not installed, opens its store details page instead.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            context.startActivity(intent);
        }
    }

    public static void setLastAccessApp(String pkg) {
        // Only records the package as the last accessed app; getLastAccessApp() returns this same
        // value.
        OpPlatformPrefs.getInstance().setLastAccessApp(pkg);
    }

    public static void clearCache() {
        cachedApps = null;
        cachedAppMap = null;
    }

    /**
     * Sends at most one event per 4 hours (4 * 60 * 60 * 1000 = 14,400,000 ms). Each event reports
     * the shows since the last event plus this one, and then the count is reset. Example: with
     * three shows counted, a call after the window reports cnt "4" and resets the count to 0.
     */
    public static void recordIconShow(String appId) {
        long now = System.currentTimeMillis();
        long last = OpPlatformPrefs.getInstance().getLastReportIconShowTime();
        int count = OpPlatformPrefs.getInstance().getIconShowCount();
        if (now - last > 1000 * 60 * 60 * 4) { // report once for 4 hours
            Analytics.Extra extra = Analytics.newExtra()
                    .putExtra("p", appId)
                    .putExtra("time", String.valueOf(System.currentTimeMillis()))
                    .putExtra("cnt", String.valueOf(count + 1));
            StatsReporter.logEvent(IMEApplication.getInstance(), "openPlatform_test", "iconshow_test",
                    "show", extra);
            OpPlatformPrefs.getInstance().recordIconShowTime();
            OpPlatformPrefs.getInstance().setIconShowCount(0);
        } else {
            OpPlatformPrefs.getInstance().setIconShowCount(count + 1);
        }
    }

    public static List<String> getShareTargets(Context context, String type) {
        List<String> apps = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(type)) {
            return apps;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if ("link".equals(type)) {
            intent.setType("text/plain");
        } else {
            intent.setType(type + "/*");
        }
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent,
                0);
        if (resolveInfoList.isEmpty()) {
            return apps;
        } else {
            for (ResolveInfo info : resolveInfoList) {
                apps.add(info.activityInfo.packageName.toLowerCase());
            }
        }
        return apps;
    }

    public static void shareLink(Context context, String link) {
        link = UrlQueryNormalizer.normalizeUrl(link);
        if (context != null && !TextUtils.isEmpty(link)) {
            String currentPackage = LatinIME.instance.getCurrentPackageName();
            List<String> apps = getShareTargets(context, "link");
            // The lowercased target list is compared with the editor's package name as returned;
            // LatinIME.instance must be set.
            if (apps.contains(currentPackage)) {
                // setPackage limits the share to the app that owns the current editor, so no
                // chooser is shown.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                intent.putExtra(Intent.EXTRA_TEXT, link);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(currentPackage);
                context.startActivity(intent);
            } else {
                // the current app takes no shared text, so hand the link over directly
                LatinIME.instance.commitText(link);
            }
        }
    }

    public static void setKeyListener(View.OnKeyListener l) {
        keyListener = l;
    }

    public static void setEditorInfo(EditorInfo editorInfo) {
        OpenPlatformUtils.editorInfo = editorInfo;
    }

    public static void storeAppInfo(ThirdPartyAppInfo info) {
        OpPlatformPrefs.getInstance().saveDebugAppInfo(info);
        clearCache();
    }

    public static String getLastAccessApp() {
        return OpPlatformPrefs.getInstance().getLastAccessApp();
    }

    /**
     * text must be non-null. A word is a run of letters, counted when a non-letter follows it or
     * when a letter is the last character. Example: "hi there" gives 1 at the space and 1 at the
     * final 'e', so 2. "a" gives 1, and "" gives 0.
     */
    public static int countWords(String text) {
        int count = 0;
        boolean word = false;
        int endOfLine = text.length() - 1;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i)) && i != endOfLine) {
                word = true;
            } else if (!Character.isLetter(text.charAt(i)) && word) {
                count++;
                word = false;
            } else if (Character.isLetter(text.charAt(i)) && i == endOfLine) {
                count++;
            }
        }
        return count;
    }

    public static EditorInfo getEditorInfo() {
        return editorInfo;
    }

    /**
     * Keeps the last page size as a JSON string, such as
     * {"isFullScreen":false,"width":320,"height":240}. On JSONException the previous value stays.
     */
    public static void saveSizeState(PageConfig config) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isFullScreen", config.isFullScreen());
            jsonObject.put("width", config.getWidth());
            jsonObject.put("height", config.getHeight());
            sizeJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getSizeJson() {
        return sizeJson;
    }

    public static View.OnKeyListener getKeyListener() {
        return keyListener;
    }

    public static synchronized void setPlatformStore(InputConnectionListener l) {
        platformStore = l;
    }

    public static InputConnectionListener getPlatformStore() {
        return platformStore;
    }

    /**
     * Only builds the map while it is null, so later calls do nothing until clearCache(). If two
     * apps share an id, the later one wins.
     */
    private static void cacheAppMap(List<ThirdPartyAppInfo> list) {
        if (list != null && cachedAppMap == null) {
            cachedAppMap = new HashMap<>();
            for (ThirdPartyAppInfo appInfo : list) {
                cachedAppMap.put(appInfo.getId(), appInfo);
            }
        }
    }
}
