package com.bralerix.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The form in which account data travels to the dictionary server: UTF-8 text in URL-safe
 * Base64, so it can stand in a form body as it is.
 */
public final class CodecUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private CodecUtils() {
    }

    public static String encode(String text) {
        return text == null ? "" : Base64.encodeToString(text.getBytes(UTF_8), FLAGS);
    }

    /** The text of an encoded string; null when it is not one. */
    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.decode(encoded.trim(), FLAGS), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A dictionary (its words, one a line) in the same form. */
    public static String encodeDictionary(String dictionary) {
        return encode(dictionary);
    }
}
