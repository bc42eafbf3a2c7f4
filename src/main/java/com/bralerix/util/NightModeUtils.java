package com.bralerix.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;

/**
 * The keyboard's night mode: a dark veil laid over the strip and the keys, kept on across
 * restarts.
 */
public class NightModeUtils {
    private static final String PREF_NIGHT_MODE = "pref_keyboard_night_mode";
    private static final String VEIL_TAG = "night_mode_veil";
    private static final int VEIL_COLOR = 0x80000000;

    public static boolean isNightMode() {
        return PrefUtils.getBoolean(IMEApplication.getInstance(), PREF_NIGHT_MODE, false);
    }

    /** The user switched night mode: the stored state turns over. */
    public static void refresh() {
        PrefUtils.putBoolean(IMEApplication.getInstance(), PREF_NIGHT_MODE, !isNightMode());
    }

    /** Lays the veil, height pixels high, over the bottom of the keyboard's overlay. */
    public static void setNightMode(Context context, View keyboardView, int height) {
        ViewGroup overlay = KeyboardSwitcher.getInstance().getOverlayContainer();
        if (overlay == null) {
            return;
        }
        View veil = overlay.findViewWithTag(VEIL_TAG);
        if (veil == null) {
            veil = new View(context);
            veil.setTag(VEIL_TAG);
            veil.setBackgroundColor(VEIL_COLOR);
            overlay.addView(veil);
        }
        veil.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height,
                Gravity.BOTTOM));
    }

    public static void setDayMode(Context context) {
        ViewGroup overlay = KeyboardSwitcher.getInstance().getOverlayContainer();
        if (overlay != null) {
            View veil = overlay.findViewWithTag(VEIL_TAG);
            if (veil != null) {
                overlay.removeView(veil);
            }
        }
    }
}
