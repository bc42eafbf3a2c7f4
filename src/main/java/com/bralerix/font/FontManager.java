package com.bralerix.font;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bralerix.application.IMEApplication;

import java.util.ArrayList;

/**
 * Keeps the installed font packages (APKs that ship .ttf files under assets/fonts), filled by
 * the plugin scan and kept up to date by package changes.
 */
public class FontManager {

    private static FontManager instance;

    private final ArrayList<String> fontPackages = new ArrayList<>();

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * A font package found by the scan.
     */
    public synchronized void onScanOne(String packageName) {
        if (!TextUtils.isEmpty(packageName) && !fontPackages.contains(packageName)) {
            fontPackages.add(packageName);
        }
    }

    /**
     * A package was added, replaced or removed: it is listed while it is installed.
     */
    public synchronized void onApkChanged(String apkMd5, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        boolean installed;
        try {
            IMEApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            onScanOne(packageName);
        } else {
            fontPackages.remove(packageName);
        }
    }

    /**
     * A copy of the font packages found so far.
     */
    public synchronized ArrayList<String> getFontPackages() {
        return new ArrayList<>(fontPackages);
    }
}
