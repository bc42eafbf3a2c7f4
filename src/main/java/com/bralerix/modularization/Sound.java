package com.bralerix.modularization;

import android.content.Context;
import android.content.Intent;

import com.bralerix.model.app.Item;

/**
 * Abstract entry point for the key sound module: its local and online screens, its detail
 * screen and the sound packages found on the device. The concrete instance comes from the
 * provider passed to setGetInstanceCallback.
 */
public abstract class Sound extends ModuleBase {
    public static String MODULE_NAME = "Sound";
    private static volatile Sound sInstance = null;
    private static InstanceProvider sGetInstanceCallback = null;

    public static Sound getInstance() {
        if (sInstance == null) {
            synchronized (Sound.class) {
                if (sInstance == null) {
                    Sound instance = (Sound) sGetInstanceCallback.createInstance();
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

    /** The list of installed and built-in sounds. */
    public abstract com.bralerix.ui.BaseFragment getBaseFragment();

    /** The list of sounds on the server. */
    public abstract com.bralerix.ui.fragment.BaseFragment getBaseCategoryFragment();

    /** The detail screen of a sound listed in the home feed. */
    public abstract Intent newIntent(Context context, Item item, String source);

    /** A sound package found by the plugin scan. */
    public abstract void onScanOne(String packageName);
}
