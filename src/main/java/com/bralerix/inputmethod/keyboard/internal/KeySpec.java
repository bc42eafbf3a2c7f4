/*
 * Turns the moreKeys text of a layout key into popup key descriptions: a comma list is split into
 * entries, and each entry becomes a code to send, a label to show and, for multi-character output,
 * the text to type.
 */
package com.bralerix.inputmethod.keyboard.internal;

import android.text.TextUtils;

import com.android.inputmethod.latin.utils.KeyUtils;

/**
 * One popup key of a long-pressed key, read from a layout's moreKeys list: "x" types x,
 * "label|text" shows label and types text, "label|!code/N" shows label and sends code N.
 */
public final class KeySpec {
    public static final int CODE_OUTPUT_TEXT = -4;

    public final int code;
    public final String label;
    public final String outputText;
    public final int iconId;

    public KeySpec(int code, String label, String outputText, int iconId) {
        this.code = code;
        this.label = label;
        this.outputText = outputText;
        this.iconId = iconId;
    }

    /**
     * Only the first bar splits, so any later bars stay in the output. shifted upper-cases only
     * bar-less entries, using the default locale; labels written before a bar keep their case.
     * Example: "ab" gives code CODE_OUTPUT_TEXT with label and output "ab", while "a" gives code
     * 'a' and null output.
     */
    public static KeySpec parse(String spec, boolean shifted) {
        final int bar = spec.indexOf('|');
        if (bar < 0) {
            final String text = shifted ? spec.toUpperCase() : spec;
            if (KeyUtils.codePointCount(text) == 1) {
                return new KeySpec(text.codePointAt(0), text, null, 0);
            }
            return new KeySpec(CODE_OUTPUT_TEXT, text, text, 0);
        }
        final String label = spec.substring(0, bar);
        final String output = spec.substring(bar + 1);
        if (output.startsWith("!code/")) {
            // The text after "!code/" must be a decimal integer, otherwise Integer.parseInt throws
            // NumberFormatException to the caller.
            return new KeySpec(Integer.parseInt(output.substring(6)), label, null, 0);
        }
        if (KeyUtils.codePointCount(output) == 1) {
            return new KeySpec(output.codePointAt(0), label, null, 0);
        }
        return new KeySpec(CODE_OUTPUT_TEXT, label, output, 0);
    }

    /**
     * Entries are split on every comma, so an entry cannot itself contain a comma. A null or empty
     * list gives an empty array rather than null.
     */
    public static KeySpec[] parseList(String specs, boolean shifted) {
        if (TextUtils.isEmpty(specs)) {
            return new KeySpec[0];
        }
        final String[] parts = specs.split(",");
        final KeySpec[] result = new KeySpec[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = parse(parts[i], shifted);
        }
        return result;
    }
}
