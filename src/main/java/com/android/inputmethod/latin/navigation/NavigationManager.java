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
import com.bralerix.application.IMEApplication;
import com.bralerix.util.FeatureCheck;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Decides when the keyboard offers browser navigation: links to web addresses, app links (the
 * "kappi" keyword results) and the search bar, each behind its own feature switch and only while
 * a browser's field is focused; and turns the suggestion results for them into the expand
 * panel's content (ExpandInfo keys 1 items, 2 search query, 4 kappi keyword).
 */
public class NavigationManager {
    private static NavigationManager instance;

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

    private static boolean isFeatureOn(String name) {
        return FeatureCheck.isEnabled(IMEApplication.getInstance(), name, false);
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
