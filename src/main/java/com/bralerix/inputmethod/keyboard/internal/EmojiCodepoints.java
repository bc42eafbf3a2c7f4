package com.bralerix.inputmethod.keyboard.internal;

import android.text.TextUtils;

/**
 * Reads the emoji entries of the emoji arrays. An entry is "codes", "label|codes" or
 * "label|codes|minSdk": codes and label are code points in hex separated by commas, e.g. "1f600"
 * or "1f1fa,1f1f8"; minSdk is the lowest Android version that draws the emoji.
 */
public final class EmojiCodepoints {
    private static final String BAR = "\\|";

    private EmojiCodepoints() {
    }

    private static String[] split(String spec) {
        return spec.split(BAR, -1);
    }

    /** The hex code points the entry outputs: the codes part, or the whole entry. */
    public static String parseCodeString(String spec) {
        String[] parts = split(spec);
        if (parts.length <= 1) {
            return spec;
        }
        return TextUtils.isEmpty(parts[1]) ? parts[0] : parts[1];
    }

    private static String toText(String hexList) {
        StringBuilder sb = new StringBuilder();
        for (String hex : hexList.split(",")) {
            sb.appendCodePoint(Integer.parseInt(hex.trim(), 16));
        }
        return sb.toString();
    }

    /** The text shown for the entry (the label part, else the codes), "" when unreadable. */
    public static String parseLabel(String spec, int category) {
        try {
            return toText(split(spec)[0]);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The single code point the entry outputs, or defaultCode when it outputs several. */
    public static int parseCode(String spec, int defaultCode) throws NumberFormatException {
        String[] codes = parseCodeString(spec).split(",");
        if (codes.length == 1) {
            return Integer.parseInt(codes[0].trim(), 16);
        }
        return defaultCode;
    }

    /** The text of an entry of several code points, null for a single one. */
    public static String parseOutputText(String spec) throws NumberFormatException {
        String codes = parseCodeString(spec);
        if (codes.indexOf(',') < 0) {
            return null;
        }
        return toText(codes);
    }

    /** The lowest Android version that draws the emoji, 0 when the entry names none. */
    public static int parseMinSdkVersion(String spec) {
        String[] parts = split(spec);
        if (parts.length <= 2) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[2].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /** The emoji text of an entry, e.g. "1f388" gives the balloon; "" when unreadable. */
    public static String getEmojiString(String spec, int category) {
        return parseLabel(spec, category);
    }
}
