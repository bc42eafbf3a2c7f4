/*
 * Implements a storage API in the style of Web Storage for a web app, on top of SharedPreferences
 * that ThirdPartyAppPrefs keeps for each app. Every method resolves the Context and app info from
 * the WebAppView at call time, so reads and writes go to the preferences of the app that view
 * holds at that moment. Keys are exposed by index over the current contents, and missing values
 * read as an empty string.
 */
package com.bralerix.open.jsbridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.bralerix.open.data.ThirdPartyAppPrefs;
import com.bralerix.open.detail.WebAppView;
import com.bralerix.open.model.ThirdPartyAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StorageBridge extends JsBridgeModule {

    private WebAppView webApp;

    public StorageBridge(WebAppView app) {
        webApp = app;
    }

    @Override
    public String getNamespace() {
        return "kikaopen.storage";
    }

    @Override
    public String getLogicNamespace() {
        return "kikaopen_storage";
    }

    @JavascriptInterface
    public void clear() {
        Context context = webApp.getWebView().getContext();
        ThirdPartyAppInfo info = webApp.getAppInfo();
        SharedPreferences prefs = ThirdPartyAppPrefs.getPrefs(context, info);
        // apply writes to disk in the background but clears the in-memory preferences at once, so
        // getLength right afterwards returns 0.
        prefs.edit().clear().apply();
    }

    @JavascriptInterface
    public String getItem(String name) {
        Context context = webApp.getWebView().getContext();
        ThirdPartyAppInfo info = webApp.getAppInfo();

        // A missing key returns an empty string, so the page cannot tell it apart from a stored
        // empty value.
        return ThirdPartyAppPrefs.getString(context, info, name , "");
    }

    @JavascriptInterface
    public int getLength() {
        Context context = webApp.getWebView().getContext();
        ThirdPartyAppInfo info = webApp.getAppInfo();
        SharedPreferences prefs = ThirdPartyAppPrefs.getPrefs(context, info);
        Map<String, ?> map = prefs.getAll();
        // Counts every entry, whatever type it was stored with.
        return map == null ? 0 : map.entrySet().size();
    }

    @JavascriptInterface
    public String key(int index) {
        Context context = webApp.getWebView().getContext();
        ThirdPartyAppInfo info = webApp.getAppInfo();
        SharedPreferences prefs = ThirdPartyAppPrefs.getPrefs(context, info);
        Map<String, ?> map = prefs.getAll();
        List<String> keys = new ArrayList<>();
        // Key order follows the iteration order of the map getAll returns, which SharedPreferences
        // does not fix, so an index may name a different key after writes.
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            keys.add(entry.getKey());
        }

        // Out-of-range indexes, such as key(-1) or key(getLength()), return an empty string rather
        // than null.
        return (index < 0 || index >= keys.size()) ? "" : keys.get(index);
    }

    @JavascriptInterface
    public void removeItem(String name) {
        Context context = webApp.getWebView().getContext();
        ThirdPartyAppInfo info = webApp.getAppInfo();

        ThirdPartyAppPrefs.removeKey(context, info, name);
    }

    @JavascriptInterface
    public void setItem(String name, String value) {
        Context context = webApp.getWebView().getContext();
        ThirdPartyAppInfo info = webApp.getAppInfo();

        ThirdPartyAppPrefs.putString(context, info, name , value);
    }
}
