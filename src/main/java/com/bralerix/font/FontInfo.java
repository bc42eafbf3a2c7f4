package com.bralerix.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;

/**
 * One font the keyboard can use: the built-in default (no path), a font file shipped in the
 * assets of this app or of a font package, or a cloud font downloaded through the font SDK.
 * Type 1 is built in, 2 comes from a font package, 3 is a downloaded cloud font.
 */
public class FontInfo {
    public String fontName;
    public String fontPath;
    public String appName;
    public String packageName;
    public boolean fromAssets;
    public int type;
    /** The SDK's record of a downloaded cloud font, used to delete it again. */
    public com.xinmei365.fontsdk.bean.Font cloudFont;

    public FontInfo(String fontName, String fontPath, String appName, String packageName,
                    boolean fromAssets, int type) {
        this.fontName = fontName;
        this.fontPath = fontPath;
        this.appName = appName;
        this.packageName = packageName;
        this.fromAssets = fromAssets;
        this.type = type;
    }

    /**
     * The typeface of this font: the system default without a path, otherwise read from the
     * assets of its package (this app's when none is named) or from the font file. Null when it
     * can't be read.
     */
    public Typeface getTypeface(Context context) {
        if (TextUtils.isEmpty(fontPath)) {
            return Typeface.DEFAULT;
        }
        try {
            if (fromAssets) {
                Context assetContext = context;
                if (!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())) {
                    assetContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                }
                return Typeface.createFromAsset(assetContext.getAssets(), fontPath);
            }
            if (new File(fontPath).isFile()) {
                return Typeface.createFromFile(fontPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FontInfo)) {
            return false;
        }
        FontInfo other = (FontInfo) o;
        return TextUtils.equals(fontName, other.fontName)
                && TextUtils.equals(fontPath, other.fontPath)
                && TextUtils.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        return (fontName == null ? 0 : fontName.hashCode()) * 31
                + (fontPath == null ? 0 : fontPath.hashCode());
    }
}
