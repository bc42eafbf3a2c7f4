/*
 * Tracks the package names of installed keyboard themes. The list is updated on package install
 * and removal events and on addTheme calls, and each event then asks ThemeManager to refresh. A
 * theme counts as present when its exact name is listed, or when its last dotted segment is listed
 * under either of two fixed theme prefixes, so one theme is not recorded twice under both naming
 * schemes. Names starting with the petal prefix are never added.
 */
package com.bralerix.launch;

import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.push2.PluginScanner;
import com.bralerix.receiver.PackageChangeListener;
import com.bralerix.theme.ThemeManager;

import java.util.ArrayList;

public class ThemePackageReceiver implements PackageChangeListener {

    private static ThemePackageReceiver instance = null;
    /**
     * Starts as NONE. While it is SCANNING, getThemeNames returns null.
     */
    private PluginScanner.ScanState currentScanStatus;
    private ArrayList<String> themeNames = new ArrayList<>();

    private ThemePackageReceiver() {
        // init currentScan status
        currentScanStatus = PluginScanner.ScanState.NONE;
    }

    public synchronized static ThemePackageReceiver getInstance() {
        if (instance == null) {
            instance = new ThemePackageReceiver();
        }
        return instance;
    }

    /**
     * Example: for "com.x.theme.blue" the last segment is "blue", so a listed
     * "com.ikeyboard.theme.blue" makes it count as installed. A name without dots uses the whole
     * name as the segment.
     */
    private boolean isThemeInstalled(String themeName) {
        boolean isInstalled = true;
        if (!themeNames.contains(themeName)) {
            String[] splitName = themeName.split("\\.");
            if (splitName != null && splitName.length >= 1) {
                String emojiThemeName = "com.emoji.ikeyboard.theme."
                        + splitName[splitName.length - 1];
                String ikeyboardThemeName = "com.ikeyboard.theme."
                        + splitName[splitName.length - 1];
                if (!themeNames.contains(emojiThemeName)
                        && !themeNames.contains(ikeyboardThemeName)) {
                    isInstalled = false;
                }
            } else {
                isInstalled = false;
            }
        }
        return isInstalled;
    }

    public void addTheme(String packageName) {
        if (!TextUtils.isEmpty(packageName) && !isThemeInstalled(packageName)
                && !packageName.startsWith("com.ikeyboard.theme.petal")) {
            themeNames.add(packageName);
        }
    }

    @Override
    public void onPackageEvent(String action, String packageName) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && packageName != null
                && ThemeManager.isThemePackage(packageName)
                && !isThemeInstalled(packageName)
                && !packageName.startsWith("com.ikeyboard.theme.petal")) {
            themeNames.add(packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // Removal drops only the exact name, not the alias forms matched by isThemeInstalled.
            themeNames.remove(packageName);
        }
        // Runs on every event, including events for packages that are not themes.
        ThemeManager.getInstance().refresh();
    }

    public ArrayList<String> getThemeNames() {
        if (currentScanStatus == PluginScanner.ScanState.SCANNING) {
            return null;
        } else {
            // Returns a shallow copy, so callers can change the list without affecting this one.
            // Callers must handle null during a scan.
            return (ArrayList<String>) themeNames.clone();
        }
    }
}
