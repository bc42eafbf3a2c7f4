package com.bralerix.datacollect.codec;

import java.nio.charset.Charset;

/**
 * Turns typed text into the bytes sent with a prediction or report request: the text with its
 * whitespace collapsed, in UTF-8.
 */
public class TextEncoder {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Null for null text. */
    public static byte[] encode(String text) {
        if (text == null) {
            return null;
        }
        return text.trim().replaceAll("\\s+", " ").getBytes(UTF8);
    }
}
