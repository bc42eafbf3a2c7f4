/*
 * Stores user-added keyboard subtypes as one preference string and rebuilds them from it.
 * toPrefString writes each subtype as its locale, layout and extra value. fromPrefString splits
 * that text back into entries and passes each one through createSubtype, whose last argument
 * depends only on locale and layout.
 */
package com.android.inputmethod.latin.utils;

import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import com.bralerix.inputmethod.util.SubtypeFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Subtypes the user adds beside the bundled ones (a locale with another layout), and their saved
 * form: "locale:layout:extra" entries joined by ';'.
 */
public final class AdditionalSubtypeHelper {
    private static final String ENTRY_SEPARATOR = ";";
    private static final String PART_SEPARATOR = ":";

    private AdditionalSubtypeHelper() {
    }

    public static InputMethodSubtype createSubtype(String locale, String layout, String extraValue) {
        // The last argument is the String hash of "locale:layout", for example "en_US:qwerty", so
        // an entry read back with the same locale and layout gives the same value whatever its
        // extra value.
        return SubtypeFactory.createSubtype(0, 0, locale, "keyboard", extraValue, false, false,
                (locale + PART_SEPARATOR + layout).hashCode());
    }

    public static String toPrefString(InputMethodSubtype[] subtypes) {
        StringBuilder sb = new StringBuilder();
        for (InputMethodSubtype subtype : subtypes) {
            // Null slots are skipped without leaving an empty entry or a doubled separator.
            if (subtype == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(ENTRY_SEPARATOR);
            }
            // The layout part is the extra value's KeyboardLayoutSet, or qwerty when it names
            // none.
            sb.append(subtype.getLocale()).append(PART_SEPARATOR)
                    .append(SubtypeLayoutUtils.getKeyboardLayoutName(subtype)).append(PART_SEPARATOR)
                    .append(subtype.getExtraValue());
        }
        return sb.toString();
    }

    public static InputMethodSubtype[] fromPrefString(String prefString) {
        List<InputMethodSubtype> subtypes = new ArrayList<>();
        // A null or empty string gives an empty array.
        if (!TextUtils.isEmpty(prefString)) {
            for (String entry : prefString.split(ENTRY_SEPARATOR)) {
                // The limit of 3 keeps any colons inside the extra value in the third part;
                // entries with fewer parts are dropped.
                String[] parts = entry.split(PART_SEPARATOR, 3);
                if (parts.length == 3) {
                    subtypes.add(createSubtype(parts[0], parts[1], parts[2]));
                }
            }
        }
        return subtypes.toArray(new InputMethodSubtype[subtypes.size()]);
    }
}
