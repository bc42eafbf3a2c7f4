package com.android.inputmethod.latin;

import android.text.TextUtils;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Locale checks of the keyboard's dictionaries.
 */
public final class LocaleUtils {
    private LocaleUtils() {
    }

    /** Whether the locale names a real language, so that dictionaries can be had for it. */
    public static boolean isSupported(Locale locale) {
        if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
            return false;
        }
        try {
            return !TextUtils.isEmpty(locale.getISO3Language());
        } catch (MissingResourceException e) {
            return false;
        }
    }
}
