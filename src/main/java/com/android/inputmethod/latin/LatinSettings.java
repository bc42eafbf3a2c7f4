package com.android.inputmethod.latin;

import android.content.Context;
import android.os.Vibrator;

import com.bralerix.application.IMEApplication;

/**
 * Device-wide gates for keyboard settings: vibration settings apply only on a device that can
 * vibrate.
 */
public final class LatinSettings {
    private static final LatinSettings INSTANCE = new LatinSettings();

    private LatinSettings() {
    }

    public static LatinSettings getInstance() {
        return INSTANCE;
    }

    public boolean getSettings() {
        final Vibrator vibrator = (Vibrator) IMEApplication.getAppContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }
}
