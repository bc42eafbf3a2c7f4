/*
 * Builds InputMethodSubtype objects across platform versions and tests them for ASCII capability.
 * From KitKat on, the builder sets an explicit ASCII-capable flag. Older versions use the
 * constructors, passing the id only from Jelly Bean MR1. Capability is also taken from an extra
 * value containing AsciiCapable.
 */
package com.bralerix.inputmethod.util;

import android.os.Build;
import android.view.inputmethod.InputMethodSubtype;

public final class SubtypeFactory {

    /**
     * Passes the extra-value test in as overrideAscii, so ASCII capability here depends only on
     * extraValue.
     */
    public static InputMethodSubtype createSubtype(int nameId, int iconId, String locale, String modeString, String extraValue, boolean isAuxiliary, boolean overridesImplicitlyEnabledSubtype, int id) {
        return createSubtypeWithOverride(nameId, iconId, locale, modeString, extraValue, hasAsciiCapableExtra(extraValue), isAuxiliary, overridesImplicitlyEnabledSubtype, id);
    }

    public static InputMethodSubtype createSubtypeWithOverride(int nameId, int iconId, String locale, String modeString, String extraValue, boolean overrideAscii, boolean isAuxiliary, boolean overridesImplicitlyEnabledSubtype, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // overrideAscii can only add capability. A false value still falls back to the
            // extra-value test, so false with the extra AsciiCapable gives true.
            boolean isAsciiCapable = overrideAscii;
            if (!isAsciiCapable) {
                isAsciiCapable = hasAsciiCapableExtra(extraValue);
            }
            return new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeNameResId(nameId).setSubtypeIconResId(iconId).setSubtypeLocale(locale).setSubtypeMode(modeString).setSubtypeExtraValue(extraValue).setIsAuxiliary(isAuxiliary).setOverridesImplicitlyEnabledSubtype(overridesImplicitlyEnabledSubtype).setSubtypeId(id).setIsAsciiCapable(isAsciiCapable).build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below KitKat the ASCII flag cannot be set, so only the extra value carries it. The
            // id argument is dropped below Jelly Bean MR1.
            return new InputMethodSubtype(nameId, iconId, locale, modeString, extraValue, isAuxiliary, overridesImplicitlyEnabledSubtype, id);
        } else {
            return new InputMethodSubtype(nameId, iconId, locale, modeString, extraValue, isAuxiliary, overridesImplicitlyEnabledSubtype);
        }
    }

    /**
     * From KitKat on, true if either the platform flag or the extra value says so. Earlier, only
     * the extra value counts.
     */
    public static boolean isAsciiCapable(InputMethodSubtype subtype) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return subtype.isAsciiCapable() || hasAsciiCapableExtra(subtype.getExtraValue());
        }
        return hasAsciiCapableExtra(subtype.getExtraValue());
    }

    private static boolean hasAsciiCapableExtra(String extraValue) {
        // A plain substring test, so an extra value containing AsciiCapable anywhere matches, and
        // a null value gives false.
        return extraValue != null && extraValue.contains("AsciiCapable");
    }
}
