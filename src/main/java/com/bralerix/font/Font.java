/*
 * Keeps the keyboard's chosen typeface in one static field that every instance and the static
 * setters share, and decides which typeface the keyboard draws with. initFontType rebuilds that
 * field from the saved font settings. An ID from 1 up to FONTLIST.length picks a bundled asset,
 * and a higher ID means a font named by a saved package, name and path. getFontType prefers a
 * theme font from getThemeFontType and falls back to the stored field. The other overrides pass
 * folder, scan, APK-change and callback requests on to FontCenter, FontManager and FontScanTask.
 */
package com.bralerix.font;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.font.ui.browse.LocalFontFragment;
import com.bralerix.font.ui.browse.OnlineFontFragment;
import com.bralerix.util.FloatUtils;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontPackChangeFontCallBack;

import java.util.List;

public class Font extends com.bralerix.modularization.Font {
    /**
     * Null until initFontType loads a font or a setter assigns one. While it is null, getFontType
     * can return only a theme font or null.
     */
    private static Typeface mFontType = null;

    public static final String[] FONTLIST = {
    };

    /**
     * The comparison is by reference. When both the stored typeface and the theme's typeface are
     * null, this returns false.
     */
    public static boolean isUsingThemeFont() {
        return com.bralerix.modularization.Theme.isSupport()
                && mFontType != com.bralerix.modularization.Theme.getInstance().getThemeFontType();
    }

    public static Font getRealInstance() {
        return new Font();
    }

    @Override
    public void initFontType(Context paramContext) {
        // Loads only while the field is null, so once a font is stored only setFontType or
        // setFontTypeWithoutChangeThemeFont can replace it. An ID below 1 leaves the field null.
        if (mFontType != null)
            return;
        int userSetFontID =
                Font.readFontSettingID(paramContext.getApplicationContext(), 0);

        Context context = paramContext.getApplicationContext();
        if (userSetFontID < 1) {

        } else if (userSetFontID <= FONTLIST.length) { // 内置字体时，直接设置
            try {
                AssetManager am = paramContext.getAssets();
                // ID N maps to FONTLIST[N - 1]. For example, ID 1 loads fonts/<first entry>.ttf
                // from this app's assets.
                mFontType =
                        Typeface.createFromAsset(am,
                                "fonts/" + FONTLIST[(userSetFontID - 1)] + ".ttf");
            } catch (Exception e) {
                // A failed load resets the saved ID to 0, so the next call takes the empty branch
                // instead of failing again.
                writeFontSettingID(context, 0);
            }

            // 内置字体作为皮肤应用时单独处理
            if (mFontType != null && com.bralerix.modularization.Theme.isSupport()) {
                // The APK-theme and custom-theme flags are used once each: the font is applied
                // here, then the flag is written back to false.
                if (readFontSettingWithApkTheme(context)) {//检查app是否皮肤
                    com.bralerix.modularization.Theme.getInstance().setThemeFontType(mFontType);
                    writeFontSettingWithApkTheme(context, false);
                }

                if (Font.readFontSettingWithCustomTheme(context)) {//检查自定义皮肤

                    if (SettingsManager.customTheme != null && SettingsManager
                            .customTheme.version == 1) {
                        // Only a version 1 custom theme gets the font copied in, but the flag
                        // below is cleared for any version.
                        SettingsManager.customTheme.font = new FontInfo(
                                FONTLIST[userSetFontID - 1], "fonts/" + FONTLIST[userSetFontID - 1] + ".ttf",
                                null, null, true, 1);
                    }

                    writeFontSettingWithCustomTheme(context, false);
                }
            }
        } else {
            // IDs above FONTLIST.length mean a font stored by package. FontDetailActivity saves
            // FONTLIST.length + 1 with its own package name and a file path.
            String pkgName = readFontSettingPackageName(context, null);
            String assetsFontsName = readFontSettingName(context, null);
            String fontPath = readFontSettingPath(context, null);
            if (assetsFontsName == null || pkgName == null) {
                return;
            }

            try {
                Context savedTextContext = paramContext.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
                // A font saved under this app's own package is a downloaded file and is read from
                // fontPath. Any other package must ship fonts/<name>.ttf in its assets.
                if (pkgName.equals(paramContext.getPackageName())) {
                    mFontType = Typeface.createFromFile(fontPath);
                } else {
                    AssetManager am = savedTextContext.getAssets();
                    mFontType = Typeface.createFromAsset(am, "fonts/" + assetsFontsName + ".ttf");
                }
            } catch (Exception e) {
                // On failure the ID, package and name settings are cleared while the saved path is
                // left as is. The field stays null, so the theme flags below are skipped.
                Font.writeFontSettingID(context, 0);
                Font.writeFontSettingPackageName(context, null);
                Font.writeFontSettingName(context, null);
            }

            if (mFontType != null) {
                // 如果是APK皮肤则单独处理
                if (Font.readFontSettingWithApkTheme(context)) {
                    com.bralerix.modularization.Theme.getInstance().setThemeFontType(mFontType);
                    Font.writeFontSettingWithApkTheme(context, false);
                }

                // 检查自定义皮肤
                if (Font.readFontSettingWithCustomTheme(context)) {
                    if (SettingsManager.customTheme != null && SettingsManager.customTheme.version == 1) {
                        SettingsManager.customTheme.font = new FontInfo(assetsFontsName, fontPath,
                                "hiFont", pkgName, false, 3);
                    }

                    writeFontSettingWithCustomTheme(context, false);
                }
            }
        }
    }

    @Override
    public com.bralerix.ui.fragment.BaseFragment getBaseCategoryFragment() {
        return OnlineFontFragment.newInstance();
    }

    @Override
    public com.bralerix.ui.BaseFragment getBaseFragment() {
        return new LocalFontFragment();
    }

    @Override
    public String getFontFolder() {
        return FontCenter.getInstance().getFolder_font();
    }

    @Override
    public String[] getFontList() {
        return FONTLIST;
    }

    @Override
    public Typeface getFontType(Context context) {
        Typeface typeface = null;
        // The theme font wins, and the stored typeface is used only when getThemeFontType returns
        // null.
        typeface = getThemeFontType(context);//皮肤字体
        if (typeface == null) {//自定义字体
            if (mFontType != null) {
                // When ThemeManager reports theme type 1 and the stored typeface is
                // Typeface.DEFAULT, the result of FloatUtils.convertTypeface is returned in its
                // place.
                if (com.bralerix.theme.ThemeManager.getInstance().getThemeType() == 1
                        && mFontType.equals(Typeface.DEFAULT)) {
                    typeface = FloatUtils.convertTypeface(mFontType);
                } else {
                    typeface = mFontType;
                }
            }
        }
        return typeface;
    }

    @Override
    public AsyncTask<Void, Void, List<FontInfo>> getScanTask(Activity activity, com.bralerix.modularization.Font.ScanCallback callback
            , String selectedName, String selectedPath) {
        return new FontScanTask(activity, callback, selectedName, selectedPath);
    }

    @Override
    public Typeface getThemeFontType(Context context) {
        // A custom theme of version 1, or 3 and above, that has a font takes precedence. Version 2
        // and font-less custom themes fall through to the theme module's font.
        if (SettingsManager.customTheme != null && (SettingsManager.customTheme.version == 1
                || SettingsManager.customTheme.version >= 3) && SettingsManager.customTheme.font != null) {
            return SettingsManager.customTheme.font.getTypeface(context);
        } else if (com.bralerix.modularization.Theme.isSupport()
                && com.bralerix.modularization.Theme.getInstance().getThemeFontType() != null) {
            return com.bralerix.modularization.Theme.getInstance().getThemeFontType();
        }
        return null;
    }

    @Override
    public void init() {

    }

    @Override
    public void initFontCenter(String apiKey, Context context) {
        FontCenter.initFontCenter(apiKey, context);
    }

    @Override
    public void onAPKChanged(String apkMd5, String packageName) {
        FontManager.getInstance().onApkChanged(apkMd5, packageName);
    }

    @Override
    public void onScanOne(String packageName) {
        FontManager.getInstance().onScanOne(packageName);
    }

    @Override
    public void setFontFolder(String fontFolder) {
        FontCenter.getInstance().setFolder_font(fontFolder);
    }

    @Override
    public void setFontPackChangeFontCallBack(FontPackChangeFontCallBack callBack) {
        FontCenter.getInstance().setFontPackChangeFontCallBack(callBack);
    }

    /**
     * Besides storing the typeface, this hands it to the theme module whenever a custom theme is
     * loaded, a step setFontTypeWithoutChangeThemeFont leaves out.
     */
    public static void setFontType(Typeface typeface) {
        mFontType = typeface;
        if (SettingsManager.customTheme != null) {
            com.bralerix.modularization.Theme.getInstance().setThemeFontType(
                    mFontType);
        }
    }

    public static void setFontTypeWithoutChangeThemeFont(Typeface typeface) {
        mFontType = typeface;
    }
}
