package com.bralerix.theme;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.application.IMEApplication;
import com.bralerix.launch.ThemePackageReceiver;
import com.bralerix.model.CustomTheme2;
import com.bralerix.modularization.Theme;
import com.bralerix.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard themes on the device and the one applied. Three lists: the user's custom themes
 * (section 0), the theme packages installed (section 1, "downloaded") and the keyboard's
 * built-in theme (section 2, "installed"). The applied theme is stored by its type: the
 * built-in theme, a custom theme by its time stamp, or a theme package by its name; the
 * keyboard reads it from {@link SettingsManager#customTheme} and
 * {@link SettingsManager#themeHolder}, and its key colors through {@link ThemeHolder#applyKeyColors}.
 */
public class ThemeManager {

    public static final int THEME_TYPE_DEFAULT = 0;
    public static final int THEME_TYPE_CUSTOM = 1;
    public static final int THEME_TYPE_APK = 2;

    /** Sent on the local broadcast manager when the applied theme changed. */
    public static final String ACTION_REFRESH_KEYBOARD = "action_refresh_keyboard";

    private static final String PREF_THEME_TYPE = "pref_theme_type";
    private static final String PREF_CUSTOM_THEME = "pref_custom_theme_time_stamp";
    private static final String PREF_LAST_DOWNLOAD = "pref_theme_last_download";

    private static final String[] THEME_PREFIXES = {
            "com.ikeyboard.theme.", "com.emoji.ikeyboard.theme.", "com.kikatech.theme."
    };

    private static ThemeManager instance;

    private final Context context;
    private final ThemeProvider provider;
    private final List<CustomTheme2> customThemes = new ArrayList<>();
    private final List<LocalTheme> downloadedThemes = new ArrayList<>();
    private final List<LocalTheme> installedThemes = new ArrayList<>();

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager(IMEApplication.getInstance());
        }
        return instance;
    }

    private ThemeManager(Context context) {
        this.context = context.getApplicationContext();
        this.provider = new ThemeProvider(this.context);
        installedThemes.add(new LocalTheme("Default", null));
        refreshThemes();
    }

    /**
     * Whether the package is a keyboard theme plugin, by its name.
     */
    public static boolean isThemePackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (String prefix : THEME_PREFIXES) {
            if (packageName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The applied custom theme, or null when another kind of theme is applied or it is gone.
     */
    public static CustomTheme2 loadCustomTheme(Context context) {
        if (PrefUtils.getInt(context, PREF_THEME_TYPE, THEME_TYPE_DEFAULT) != THEME_TYPE_CUSTOM) {
            return null;
        }
        long timeStamp = PrefUtils.getLong(context, PREF_CUSTOM_THEME, 0);
        for (CustomTheme2 theme : new ThemeProvider(context).loadThemes()) {
            if (theme.timeStamp == timeStamp) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Records that a theme's download was started from source, so the theme that gets installed
     * next can be traced to it.
     */
    public static void recordDownload(Context context, String source, String key, String name) {
        PrefUtils.putString(context, PREF_LAST_DOWNLOAD, source + "|" + key + "|" + name);
    }

    /** Loads the lists before a screen shows them. */
    public void prepare() {
        refreshThemes();
    }

    /** Drops the lists a screen no longer shows; they are loaded again on the next prepare. */
    public synchronized void release() {
        customThemes.clear();
        downloadedThemes.clear();
    }

    public int getThemeType() {
        return PrefUtils.getInt(context, PREF_THEME_TYPE, THEME_TYPE_DEFAULT);
    }

    /**
     * The package of the applied theme, or this app's package for a custom or the built-in theme.
     */
    public String getPackageName() {
        if (SettingsManager.themeHolder != null) {
            return SettingsManager.themeHolder.getPackageName();
        }
        return context.getPackageName();
    }

    /** Lists the theme packages found on the device again. */
    public synchronized void refresh() {
        ArrayList<String> names = ThemePackageReceiver.getInstance().getThemeNames();
        if (names == null) {
            return;
        }
        downloadedThemes.clear();
        for (String packageName : names) {
            if (ThemeContextUtils.getPackageContext(context, packageName) == null) {
                continue;
            }
            downloadedThemes.add(new LocalTheme(getLabel(packageName), packageName));
        }
    }

    /** Lists the custom themes and the theme packages again. */
    public synchronized void refreshThemes() {
        customThemes.clear();
        customThemes.addAll(provider.loadThemes());
        refresh();
    }

    private String getLabel(String packageName) {
        Context themeContext = ThemeContextUtils.getPackageContext(context, packageName);
        return themeContext == null ? packageName : Theme.getAppName(themeContext);
    }

    public synchronized int getCustomThemeCount() {
        return customThemes.size();
    }

    public synchronized int getDownloadedThemeCount() {
        return downloadedThemes.size();
    }

    public synchronized int getInstalledThemeCount() {
        return installedThemes.size();
    }

    /**
     * The theme at position of a section: 0 custom (a CustomTheme2), 1 theme packages, 2 built
     * in (LocalThemes). Null past the end.
     */
    public synchronized Object getLocalTheme(int section, int position) {
        List<?> list = section == 0 ? customThemes : section == 1 ? downloadedThemes : installedThemes;
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /** The custom theme with that time stamp, or null. */
    public synchronized CustomTheme2 getCustomTheme(long timeStamp) {
        for (CustomTheme2 theme : customThemes) {
            if (theme.timeStamp == timeStamp) {
                return theme;
            }
        }
        return null;
    }

    /**
     * The index of a theme among the built-in themes followed by the theme packages, as
     * {@link #setTheme} takes it; 0 (the built-in theme) for a package that is not listed.
     */
    public synchronized int getThemeIndex(String packageName) {
        for (int i = 0; i < downloadedThemes.size(); i++) {
            if (TextUtils.equals(downloadedThemes.get(i).getPackageName(), packageName)) {
                return installedThemes.size() + i;
            }
        }
        return 0;
    }

    /**
     * The index of the applied theme (see {@link #getThemeIndex}), or -1 for a custom theme.
     */
    public int getCurrentTheme() {
        switch (getThemeType()) {
            case THEME_TYPE_CUSTOM:
                return -1;
            case THEME_TYPE_APK:
                return getThemeIndex(SettingsManager.getApkThemePackage(null));
            default:
                return 0;
        }
    }

    /**
     * Applies the theme at index (see {@link #getThemeIndex}); an index out of range (such as -1
     * for a custom theme) leaves the applied theme as it is.
     */
    public void setTheme(int index, Object extra) {
        Object theme;
        synchronized (this) {
            if (index >= 0 && index < installedThemes.size()) {
                theme = installedThemes.get(index);
            } else if (index >= installedThemes.size() && index < installedThemes.size() + downloadedThemes.size()) {
                theme = downloadedThemes.get(index - installedThemes.size());
            } else {
                return;
            }
        }
        applyTheme(theme);
    }

    /**
     * Applies a LocalTheme (a theme package, or the built-in theme without one) or a
     * CustomTheme2, and tells the keyboard.
     */
    public void applyTheme(Object theme) {
        if (theme instanceof CustomTheme2) {
            CustomTheme2 customTheme = (CustomTheme2) theme;
            SettingsManager.resetTheme();
            SettingsManager.customTheme = customTheme;
            PrefUtils.putLong(context, PREF_CUSTOM_THEME, customTheme.timeStamp);
            PrefUtils.putInt(context, PREF_THEME_TYPE, THEME_TYPE_CUSTOM);
        } else if (theme instanceof LocalTheme) {
            String packageName = ((LocalTheme) theme).getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                SettingsManager.customTheme = null;
                SettingsManager.resetTheme();
                PrefUtils.putInt(context, PREF_THEME_TYPE, THEME_TYPE_DEFAULT);
            } else {
                applyApkTheme(packageName, context);
                return;
            }
        } else {
            return;
        }
        notifyThemeChanged();
    }

    /**
     * Applies an installed theme package; nothing changes when it can't be opened.
     */
    public void applyApkTheme(String packageName, Context context) {
        SettingsManager.applyTheme(context, packageName);
        if (SettingsManager.themeHolder == null) {
            return;
        }
        SettingsManager.customTheme = null;
        PrefUtils.putInt(this.context, PREF_THEME_TYPE, THEME_TYPE_APK);
        notifyThemeChanged();
    }

    /**
     * Loads the applied theme again from what is stored, as at the keyboard's start.
     */
    public void reloadTheme() {
        CustomTheme2 customTheme = loadCustomTheme(context);
        SettingsManager.customTheme = customTheme;
        if (customTheme != null) {
            SettingsManager.themeHolder = null;
        } else if (getThemeType() == THEME_TYPE_APK) {
            Context themeContext = ThemeHolder.createThemeContext(context, SettingsManager.getApkThemePackage(null));
            SettingsManager.themeHolder = themeContext == null ? null : new ThemeHolder(themeContext);
        } else {
            SettingsManager.themeHolder = null;
        }
    }

    /** Tells the keyboard to draw itself again with the applied theme. */
    public void notifyThemeChanged() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_KEYBOARD));
    }

    /**
     * Stores a custom theme (new or edited) and lists it.
     */
    public void saveTheme(CustomTheme2 theme) {
        provider.saveTheme(theme);
        synchronized (this) {
            for (int i = 0; i < customThemes.size(); i++) {
                if (customThemes.get(i).timeStamp == theme.timeStamp) {
                    customThemes.set(i, theme);
                    return;
                }
            }
            customThemes.add(0, theme);
        }
    }

    /**
     * Whether a custom theme can still be used: a flat one always, one with an image while its
     * image file is there. With remove, one that can't is dropped from the list and the store.
     */
    public boolean checkCustomTheme(Object theme, boolean remove) {
        if (!(theme instanceof CustomTheme2)) {
            return false;
        }
        CustomTheme2 customTheme = (CustomTheme2) theme;
        boolean valid = customTheme.isFlatResource()
                || (!TextUtils.isEmpty(customTheme.backgroundImagePath)
                && new java.io.File(customTheme.backgroundImagePath).isFile());
        if (!valid && remove) {
            deleteCustomTheme(customTheme, provider);
            removeCustomTheme(customTheme);
        }
        return valid;
    }

    /** Deletes a custom theme's record and images from the store. */
    public void deleteCustomTheme(CustomTheme2 theme, ThemeProvider themeProvider) {
        (themeProvider != null ? themeProvider : provider).deleteTheme(context, theme);
    }

    /**
     * Drops a custom theme from the list; when it was applied, the built-in theme is applied.
     */
    public void removeCustomTheme(CustomTheme2 theme) {
        synchronized (this) {
            for (int i = customThemes.size() - 1; i >= 0; i--) {
                if (customThemes.get(i).timeStamp == theme.timeStamp) {
                    customThemes.remove(i);
                }
            }
        }
        if (SettingsManager.customTheme != null && SettingsManager.customTheme.timeStamp == theme.timeStamp) {
            applyTheme(installedThemes.get(0));
        }
    }

    public ThemeProvider getThemeProvider() {
        return provider;
    }
}
