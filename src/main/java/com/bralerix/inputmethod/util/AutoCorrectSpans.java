/*
 * Marks a whole string as an auto-correction by wrapping it in a SuggestionSpan whose flag is read
 * by reflection from SuggestionSpan.FLAG_AUTO_CORRECTION.
 */
package com.bralerix.inputmethod.util;

import static com.bralerix.inputmethod.util.CompatUtils.findField;
import static com.bralerix.inputmethod.util.CompatUtils.getFieldValue;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.SuggestionSpan;

import java.lang.reflect.Field;

public final class AutoCorrectSpans {
    public static final Field autoCorrectionField = findField(SuggestionSpan.class, "FLAG_AUTO_CORRECTION");
    /**
     * Null when the field cannot be found or read. withAutoCorrectionSpan then returns the text
     * unchanged.
     */
    public static final Integer autoCorrectionFlag = ((Integer) getFieldValue(null, null, autoCorrectionField));

    public static CharSequence withAutoCorrectionSpan(Context context, String text) {
        if (TextUtils.isEmpty(text) || autoCorrectionFlag == null) {
            return text;
        }
        Spannable spannable = new SpannableString(text);
        // The span has no suggestions and covers the whole text, from 0 to text.length().
        spannable.setSpan(new SuggestionSpan(context, new String[0], autoCorrectionFlag.intValue()), 0, text.length(), 289);
        return spannable;
    }
}
