package com.android.inputmethod.latin.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.suggestions.expand.ExpandInfo;
import com.android.inputmethod.latin.navigation.dict.NavigationSuggester;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.util.FeatureCheck;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Decides when the keyboard offers browser navigation: links to web addresses, app links (the
 * "kappi" keyword results) and the search bar, each behind its own feature switch and only while
 * a browser's field is focused; and turns the suggestion results for them into the expand
 * panel's content (ExpandInfo keys 1 items, 2 search query, 4 kappi keyword).
 */
public class NavigationManager {
    private static NavigationManager instance;

    /** File names of the loaded search, kappi, local and online navigation dictionaries. */
    public static String searchDictName = "";
    public static String kappiDictName = "";
    public static String localDictName = "";
    public static String onlineDictName = "";
    /** How many navigation items the user picked, as counted by the usage store. */
    public static int domainClickCount;

    /** The navigation dictionaries of suggesterLocale, made on the first query. */
    private NavigationSuggester suggester;
    private Locale suggesterLocale;

    /** Packages that open web addresses, found once from the system. */
    private Set<String> browserPackages;

    public static synchronized NavigationManager getInstance() {
        if (instance == null) {
            instance = new NavigationManager();
        }
        return instance;
    }

    /** Whether the package is an app that opens http addresses. */
    public boolean isBrowserPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (browserPackages == null) {
            Set<String> packages = new HashSet<>();
            Context context = IMEApplication.getInstance();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
            if (infos != null) {
                for (ResolveInfo info : infos) {
                    if (info.activityInfo != null) {
                        packages.add(info.activityInfo.packageName);
                    }
                }
            }
            browserPackages = packages;
        }
        return browserPackages.contains(packageName);
    }

    /** Adds what every navigation event reports: the app, the dictionaries and the click count. */
    public static void addCommonParams(Analytics.Extra extra) {
        LatinIME ime = LatinIME.instance;
        EditorInfo editorInfo = ime == null ? null : ime.getCurrentEditorInfo();
        extra.putExtra("pkg", editorInfo == null ? "" : editorInfo.packageName);
        extra.putExtra("online_dict", onlineDictName);
        extra.putExtra("local_dict", localDictName);
        extra.putExtra("click_count", String.valueOf(domainClickCount));
    }

    /** The navigation dictionaries for the locale, made again when the locale changes. */
    public synchronized NavigationSuggester getSuggester(Locale locale) {
        if (suggester == null || !locale.equals(suggesterLocale)) {
            if (suggester != null) {
                suggester.close();
            }
            suggester = new NavigationSuggester("navigation", locale);
            suggesterLocale = locale;
        }
        return suggester;
    }

    /** The visited-site file was written again: the dictionaries are made anew on the next query. */
    public synchronized void reloadSuggester() {
        if (suggester != null) {
            suggester.close();
            suggester = null;
        }
    }

    /** The navigation links for the text typed in the browser's field, best first. */
    public SuggestionResult queryNavLinks(String input, Locale locale) {
        ArrayList<SuggestionResult.Suggestion> found = getSuggester(locale)
                .querySuggestions(input == null ? "" : input, false, false, null, null, 0);
        return new SuggestionResult(found, false, false, false, false, false);
    }

    /** A navigation item was opened: it counts for its domain's rank. */
    public void recordSelection(NavigationItem item) {
        if (suggester != null) {
            suggester.recordSelection(item);
        }
    }

    /** The data server's switch, or the local one. */
    private static boolean isFeatureOn(String name) {
        return DataAgent.isFeatureSupported(IMEApplication.getInstance(), name)
                || FeatureCheck.isEnabled(IMEApplication.getInstance(), name, false);
    }

    /** A browser's field has the keyboard. */
    private static boolean isInBrowser() {
        LatinIME ime = LatinIME.instance;
        EditorInfo editorInfo = ime == null ? null : ime.getCurrentEditorInfo();
        return editorInfo != null && getInstance().isBrowserPackage(editorInfo.packageName);
    }

    public static boolean isBrowserNavigationEnabled() {
        return isFeatureOn("browser_navigation");
    }

    /** Addresses the user typed before are offered too. */
    public static boolean isLocalNavigationEnabled() {
        return isFeatureOn("local_navigation");
    }

    public static boolean isBrowserSearchEnabled() {
        return isFeatureOn("browser_search");
    }

    public static boolean isBrowserWebSearchEnabled() {
        return isFeatureOn("browser_web_search");
    }

    public static boolean isKappiEnabled() {
        return isFeatureOn("kappi");
    }

    public static boolean isBrowserNavigationAvailable() {
        return isBrowserNavigationEnabled() && isInBrowser();
    }

    /** The addresses typed before are offered in the browser's field. */
    public static boolean shouldShowNavigation() {
        return isLocalNavigationEnabled() && isInBrowser();
    }

    public static boolean isKappiAvailable() {
        return isKappiEnabled() && isInBrowser();
    }

    public static boolean isNavLinkEnabled() {
        return isBrowserNavigationAvailable() || shouldShowNavigation();
    }

    public static boolean isAppLinkEnabled() {
        return isKappiAvailable();
    }

    public static boolean isExpandBarEnabled() {
        return (isBrowserSearchEnabled() || isBrowserWebSearchEnabled()) && isInBrowser();
    }

    /** The navigation items for the links found, or null when none. */
    public static ExpandInfo buildNavLinkInfo(SuggestionResult result) {
        if (result == null || result.isEmpty()) {
            return null;
        }
        ArrayList<NavigationItem> items = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            items.add(new NavigationItem(result.getInfo(i)));
        }
        ExpandInfo info = new ExpandInfo();
        info.type = ExpandInfo.ExpandType.Navigation;
        info.put(1, items);
        return info;
    }

    /** The best app-link keyword, for the kappi results, or null when none. */
    public static ExpandInfo buildAppLinkInfo(SuggestionResult result) {
        if (result == null || result.isEmpty() || TextUtils.isEmpty(result.getWord(0))) {
            return null;
        }
        ExpandInfo info = new ExpandInfo();
        info.type = ExpandInfo.ExpandType.Navigation;
        info.put(4, result.getWord(0));
        return info;
    }

    /** The best word as the search bar's query. */
    public static ExpandInfo buildExpandInfo(SuggestionResult result) {
        ExpandInfo info = new ExpandInfo();
        info.type = ExpandInfo.ExpandType.Navigation;
        if (result != null && !result.isEmpty()) {
            info.put(2, result.getWord(0));
        }
        return info;
    }
}
