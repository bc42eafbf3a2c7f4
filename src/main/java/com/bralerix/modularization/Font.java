/*
 * Gives the optional font module an abstract entry point. Its concrete subclass is created lazily
 * as a singleton by an InstanceProvider that must be registered first. Static helpers read and
 * write the keyboard's chosen font name, index, path, package name and two theme flags in
 * preferences, each getter and setter pair sharing one key. The abstract methods cover font
 * scanning, typeface setup, fragments, the font folder and font-pack callbacks.
 */
package com.bralerix.modularization;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.bralerix.font.FontInfo;
import com.bralerix.util.PrefUtils;
import com.xinmei365.fontsdk.callback.FontPackChangeFontCallBack;

import java.util.List;

public abstract class Font extends ModuleBase {
    /**
     * This is the name under which isSupport checks the registry for this module.
     */
    public static String MODULE_NAME = "Font";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile Font sInstance = null;
    private static InstanceProvider sGetInstanceCallback = null;

    /**
     * setGetInstanceCallback must be called before the first call here, or createInstance is
     * invoked on a null provider and throws. Once the instance exists, replacing the provider has
     * no effect.
     */
    public static Font getInstance() {
        if (sInstance == null) {
            synchronized (Font.class) {
                if (sInstance == null) {
                    // The provider's result is cast to Font, so it must return a Font subclass or
                    // this line throws ClassCastException.
                    sInstance = (Font) sGetInstanceCallback.createInstance();
                }
            }
        }

        return sInstance;
    }

    /**
     * Asks ModuleRegistry only, so it can be called before any instance exists.
     */
    public static boolean isSupport() {
        return ModuleRegistry.isSupported(MODULE_NAME);
    }

    public static void setGetInstanceCallback(InstanceProvider callback) {
        sGetInstanceCallback = callback;
    }

    /**
     * When no name is stored, deft is returned; the same pattern applies to the ID, path and
     * package-name getters.
     */
    public static String readFontSettingName(Context context, String deft) {
        return PrefUtils.getString(context, "pref_keyboard_font_name", deft);
    }

    public static void writeFontSettingName(Context context, String name) {
        PrefUtils.putString(context, "pref_keyboard_font_name", name);
    }

    public static int readFontSettingID(Context context, int deft) {
        return PrefUtils.getInt(context, "pref_keyboard_font_index", deft);
    }

    public static void writeFontSettingID(Context context, int id) {
        PrefUtils.putInt(context, "pref_keyboard_font_index", id);
    }

    public static String readFontSettingPath(Context context, String deft) {
        return PrefUtils.getString(context, "pref_keyboard_font_path", deft);
    }

    public static void writeFontSettingPath(Context context, String path) {
        PrefUtils.putString(context, "pref_keyboard_font_path", path);
    }

    public static String readFontSettingPackageName(Context context, String deft) {
        return PrefUtils.getString(context, "pref_keyboard_font_package_name", deft);
    }

    public static void writeFontSettingPackageName(Context context, String packageName) {
        PrefUtils.putString(context, "pref_keyboard_font_package_name", packageName);
    }

    public static boolean readFontSettingWithCustomTheme(Context context) {
        return PrefUtils.getBoolean(context, "pref_keyboard_font_with_custom_theme");
    }

    public static void writeFontSettingWithCustomTheme(Context context, boolean isWithCustomTheme) {
        PrefUtils.putBoolean(context, "pref_keyboard_font_with_custom_theme", isWithCustomTheme);
    }

    public static boolean readFontSettingWithApkTheme(Context context) {
        return PrefUtils.getBoolean(context, "pref_keyboard_font_with_apk_theme");
    }

    public static void writeFontSettingWithApkTheme(Context context, boolean isWithApkTheme) {
        PrefUtils.putBoolean(context, "pref_keyboard_font_with_apk_theme", isWithApkTheme);
    }

    /**
     * The returned task yields the list of FontInfo found; progress, cancellation and results go
     * to scanCallback.
     */
    public abstract AsyncTask<Void, Void, List<FontInfo>> getScanTask(Activity activity, Font.ScanCallback scanCallback,
        String path, String tmpCpath);

    public abstract void initFontCenter(String apiHost, Context context);

    public abstract void initFontType(Context context);

    public abstract Typeface getFontType(Context context);

    public abstract Typeface getThemeFontType(Context context);

    public abstract void onAPKChanged(String packageName, String theme);

    public abstract void onScanOne(String fontName);

    public abstract com.bralerix.ui.fragment.BaseFragment getBaseCategoryFragment();

    public abstract com.bralerix.ui.BaseFragment getBaseFragment();

    public abstract String getFontFolder();

    public abstract void setFontFolder(String fontFolder);

    public abstract String[] getFontList();

    public abstract void setFontPackChangeFontCallBack(FontPackChangeFontCallBack callback);

    /**
     * Receives the updates from a font scan: a progress value, a cancellation, or the final list
     * of fonts found.
     */
    public interface ScanCallback {
        void onScanProgress(int progress);

        void onScanCancelled();

        void onScanned(List<FontInfo> fontInfos);
    }
}
