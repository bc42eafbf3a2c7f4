/*
 * Tests imeOptions for the IME_FLAG_FORCE_ASCII bit, whose value is read by reflection once when
 * the class loads.
 */
package com.bralerix.inputmethod.util;

import static com.bralerix.inputmethod.util.CompatUtils.findField;
import static com.bralerix.inputmethod.util.CompatUtils.getFieldValue;

import android.view.inputmethod.EditorInfo;

import java.lang.reflect.Field;

public final class ForceAsciiFlag {
    private static final Field forceAsciiField = findField(EditorInfo.class, "IME_FLAG_FORCE_ASCII");
    private static final Integer forceAsciiFlag = ((Integer) getFieldValue(null, null, forceAsciiField));

    public static boolean hasForceAsciiFlag(int imeOptions) {
        // False whenever the field could not be read. Otherwise any shared bit between the flag
        // and imeOptions counts as set.
        return forceAsciiFlag != null && (forceAsciiFlag.intValue() & imeOptions) != 0;
    }
}
