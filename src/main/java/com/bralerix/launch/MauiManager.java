/*
 * Tracks one external companion app package whose presence turns on a special keyboard mode, and
 * draws strings, drawables and theme changes from that package. The package is set in one of two
 * ways. parseReferrer sets it from an install referrer. checkInstalledMaui restores it from prefs
 * on a background thread and clears everything if the app is gone. The volatile fields pkgName,
 * className and mauiModeOpen are shared across threads, and every resource getter reads pkgName,
 * so one of those setup paths must succeed before the getters return anything useful.
 */
package com.bralerix.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bralerix.application.IMEApplication;
import com.bralerix.datacollect.receiver.ReferrerReceiver;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.popup.PopupManager;
import com.bralerix.theme.ThemeContextUtils;
import com.bralerix.theme.ThemeManager;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.PackageUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.RegionUtils;
import com.bralerix.widget.MauiTipPopup;

import java.util.Map;

public class MauiManager {
    private static MauiManager instance;

    private volatile boolean mauiModeOpen = false;
    public volatile String pkgName;
    public volatile String className;

    public static synchronized MauiManager getInstance() {
        if (instance == null) {
            instance = new MauiManager();
        }
        return instance;
    }

    public void checkInstalledMaui(final Context context) {
        // Runs only while no package is known, so a state already set by parseReferrer is not
        // overwritten from prefs.
        if (TextUtils.isEmpty(pkgName)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean installedFromMaui = PrefUtils.getFlag(context, "is_install_from_maui");
                    String mauiPkgName = PrefUtils.getString(context, "maui_app_pkg_name");
                    if (installedFromMaui && ! TextUtils.isEmpty(mauiPkgName)) {
                        if (EmojiUtils.isAppInstalled(context, mauiPkgName)) {
                            mauiModeOpen = PrefUtils.getFlag(context, "is_maui_mode_open");
                            className = getLaunchClassName(context, mauiPkgName);
                            // pkgName is written last. Because all three fields are volatile, a
                            // thread that sees the new pkgName also sees the className and mode
                            // flag written before it.
                            pkgName = mauiPkgName;
                        } else {
                            // A recorded package that is no longer installed wipes both the fields
                            // and the prefs, so later starts stop trying to restore it.
                            clearMauiState(context);
                        }
                    }
                }
            }).start();
        }
    }

    private void clearMauiState(Context context) {
        mauiModeOpen = false;
        pkgName = null;
        className = null;
        PrefUtils.putBoolean(context, "is_install_from_maui", false);
        PrefUtils.putBoolean(context, "is_maui_mode_open", false);
        PrefUtils.putString(context, "maui_app_pkg_name", "");
    }

    public void onPackageRemoved(Context context, String pkgName) {
        // The parameter shadows the field, hence this.pkgName; the match ignores case, and only
        // the tracked package triggers a reset.
        if (this.pkgName != null && this.pkgName.equalsIgnoreCase(pkgName)) {
            clearMauiState(context);
        }
    }

    public void setMauiModeOpen(boolean open) {
        this.mauiModeOpen = open;
        PrefUtils.putBoolean(IMEApplication.getAppContext(), "is_maui_mode_open", open);
    }

    public Context getMauiContext(Context context, String pkgName) {
        return ThemeContextUtils.getPackageContext(context, pkgName);
    }

    public void sendMauiInfo(Context context) {
        PackageUtils.launchApp(context, pkgName, className);
    }

    public boolean isMauiModeActive() {
        boolean active = false;
        // Installation is rechecked on every call, so the mode reads as inactive after an
        // uninstall even before onPackageRemoved clears the state.
        if (mauiModeOpen && EmojiUtils.isAppInstalled(IMEApplication.getAppContext(), pkgName)) {
            active = true;
        }
        return active;
    }

    /**
     * Gives null when the package has no launch intent or the intent has no component;
     * parseReferrer relies on this to reject packages it cannot launch.
     */
    public String getLaunchClassName(Context context, String pkgName) {
        String className = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                ComponentName componentName = intent.getComponent();
                if (componentName != null) {
                    className = componentName.getClassName();
                }
            }
        }
        return className;
    }

    public void showMenuTip() {
        MauiTipPopup menuTip = new MauiTipPopup(1);
        PopupManager.getInstance().show(KeyboardSwitcher.getInstance().getMainKeyboardView(), menuTip);
    }

    public void showGuideTip(Context context) {
        MauiTipPopup guideTip = new MauiTipPopup(2);
        PopupManager.getInstance().show(KeyboardSwitcher.getInstance().getMainKeyboardView(), guideTip);
    }

    private String getMauiString(Context context, String pkgName, String resName) {
        String resString = null;
        Context mauiContext = getMauiContext(context, pkgName);
        if (mauiContext != null && resName != null) {
            try {
                Resources resources = mauiContext.getResources();
                // The name is fully qualified, e.g. pkg:string/app_name for a package named pkg,
                // so the type and package arguments can be null. An id of 0 means the resource is
                // absent, and null is returned.
                int id = resources.getIdentifier(
                        mauiContext.getPackageName() + WRAPPER_STRING_PREFIX + resName, null, null);
                if (id != 0) {
                    resString = resources.getString(id);
                }
            } catch (Exception e) {
                // Any lookup failure is printed and gives null, the same result as a missing
                // resource.
                e.printStackTrace();
            }
        }
        return resString;
    }

    private Drawable getMauiDrawable(Context context, String pkgName, String resName) {
        Drawable resDrawable = null;
        Context mauiContext = getMauiContext(context, pkgName);
        if (mauiContext != null && resName != null) {
            try {
                // Resources come from the package manager rather than the package context. A
                // package that cannot be found throws into the catch below and gives null.
                Resources resources = mauiContext.getPackageManager()
                        .getResourcesForApplication(mauiContext.getPackageName());
                int id = resources.getIdentifier
                        (mauiContext.getPackageName() + WRAPPER_DRAWABLE_PREFIX + resName, null, null);
                if (id != 0) {
                    resDrawable = resources.getDrawable(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resDrawable;
    }

    public String getMauiAppName(Context context) {
        return getMauiString(context, pkgName, WRAPPER_APP_NAME);
    }

    public void applyCurrentTheme() {
        refreshThemes(ThemeManager.getInstance().getCurrentTheme());
    }

    public void parseReferrer(Context context, String referrer) {
        Map<String, String> parameters = RegionUtils.parseParams(referrer);
        if (parameters != null) {
            String source = parameters.get("utm_source");
            String campaign = parameters.get("utm_campaign");
            // All three must hold: the fixed source value (case ignored), a non-empty campaign,
            // and a campaign that starts with the fixed theme package prefix. The campaign itself
            // is taken as the package name.
            if ("kika_maui_app".equalsIgnoreCase(source)
                    && ! TextUtils.isEmpty(campaign)
                    && campaign.startsWith("com.kikatech.theme")) {
                String launchClassName = getLaunchClassName(context, campaign);
                // A campaign package with no launchable activity, such as one not installed,
                // changes nothing.
                if (! TextUtils.isEmpty(launchClassName)) {
                    mauiModeOpen = true;
                    className = launchClassName;
                    pkgName = campaign;
                    // These are the same three keys that checkInstalledMaui reads, so the mode
                    // survives a restart.
                    PrefUtils.putBoolean(context, "is_install_from_maui", true);
                    PrefUtils.putBoolean(context, "is_maui_mode_open", true);
                    PrefUtils.putString(context, "maui_app_pkg_name", pkgName);
                }
            }
        }
    }

    public Drawable getMenuMauiAppIcon(Context context) {
        return getMauiDrawable(context, pkgName, MENU_APP_ICON);
    }

    public void applyTheme() {
        // Applies the theme index that ThemeManager maps to the tracked package, whereas
        // applyCurrentTheme reapplies whatever theme is already current.
        int theme = ThemeManager.getInstance().getThemeIndex(pkgName);
        refreshThemes(theme);
    }

    public Drawable getMenuThemeIcon(Context context) {
        return getMauiDrawable(context, pkgName, MENU_THEME_ICON);
    }

    public String getStarReferral() {
        String campaign = null;
        Context context = IMEApplication.getAppContext();
        String referrer = ReferrerReceiver.getReferrer(context);
        if (! TextUtils.isEmpty(referrer)) {
            Map<String, String> parameters = RegionUtils.parseParams(referrer);
            if (parameters != null) {
                String source = parameters.get("utm_source");
                // Unlike parseReferrer, the source must match exactly, case included. Any other
                // source, an empty referrer or a null parameter map returns null.
                if (TextUtils.equals(source, "starwithkeyboard")) {
                    campaign = parameters.get("utm_campaign");
                }
            }
        }
        return campaign;
    }

    public Drawable getGuideImage(Context context) {
        return getMauiDrawable(context, pkgName, GUIDE_IMAGE);
    }

    public Drawable getGuideBg(Context context) {
        return getMauiDrawable(context, pkgName, GUIDE_BG);
    }

    public Drawable getKeyboardPreview(Context context) {
        return getMauiDrawable(context, pkgName, PREVIEW_IMAGE);
    }

    private void refreshThemes(int theme) {
        // The theme is set and reloaded before listeners are notified. After that the menu is
        // closed and a local broadcast asks the keyboard to refresh.
        ThemeManager.getInstance().setTheme(theme, null);
        ThemeManager.getInstance().reloadTheme();
        ThemeManager.getInstance().notifyThemeChanged();
        KeyboardSwitcher.getInstance().closeMenuAnimated();
        LocalBroadcastManager.getInstance(IMEApplication.getAppContext()).sendBroadcast(new Intent("action_refresh_keyboard"));
    }

    /**
     * The resource names below must exist in the companion package; a renamed resource raises no
     * error, it just makes the matching getter return null.
     */
    private static final String WRAPPER_STRING_PREFIX = ":string/";
    private static final String WRAPPER_DRAWABLE_PREFIX = ":drawable/";
    private static final String WRAPPER_APP_NAME = "app_name";
    private static final String MENU_APP_ICON = "menu_maui_app";
    private static final String MENU_THEME_ICON = "menu_maui_theme";
    private static final String GUIDE_IMAGE = "guide_image";
    private static final String GUIDE_BG = "guide_bg";
    private static final String PREVIEW_IMAGE = "keyboard_preview";
}
