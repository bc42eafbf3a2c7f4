package com.bralerix.modularization;

import android.content.Context;

/**
 * Abstract entry point for the cool font module: the letter style the keyboard writes with.
 * The concrete instance comes from the provider passed to setGetInstanceCallback.
 */
public abstract class CoolFont extends ModuleBase {
    public static String MODULE_NAME = "CoolFont";
    private static volatile CoolFont sInstance = null;
    private static InstanceProvider sGetInstanceCallback = null;

    public static CoolFont getInstance() {
        if (sInstance == null) {
            synchronized (CoolFont.class) {
                if (sInstance == null) {
                    CoolFont instance = (CoolFont) sGetInstanceCallback.createInstance();
                    instance.init();
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    public static boolean isSupport() {
        return ModuleRegistry.isSupported(MODULE_NAME);
    }

    public static void setGetInstanceCallback(InstanceProvider callback) {
        sGetInstanceCallback = callback;
    }

    /** Reads the stored style; defaultStyle is used when none is stored. */
    public abstract void initCoolFontStyle(Context context, String defaultStyle);

    /** The style in use, empty for plain letters. */
    public abstract String getCoolFontStyle();

    /** The style that writes letters as emoji. */
    public abstract String getEmojiLetter();

    public abstract void writeCoolFontStyle(Context context, String style);

    /** The text as the keyboard writes it: its letters in the style in use. */
    public abstract String toCoolFont(String text);

    /** The keyboard menu's panel for choosing the style. */
    public abstract com.bralerix.menu.view.pop.PopItem getCoolFontPop();
}
