/*
 * Exposes the Settings.Secure key name ACCESSIBILITY_SPEAK_PASSWORD, read by reflection when the
 * class loads. speakPasswordKey is null when the field is missing or cannot be read.
 */
package com.bralerix.inputmethod.util;

import static com.bralerix.inputmethod.util.CompatUtils.findField;
import static com.bralerix.inputmethod.util.CompatUtils.getFieldValue;

import android.provider.Settings;

import java.lang.reflect.Field;

public final class SpeakPasswordKey {
    private static final Field speakPasswordField = findField(Settings.Secure.class, "ACCESSIBILITY_SPEAK_PASSWORD");
    public static final String speakPasswordKey = ((String) getFieldValue(null, null, speakPasswordField));
}
