package com.bralerix.datacollect.agent.util;

import android.util.Base64;

import com.bralerix.datacollect.codec.TextEncoder;

/**
 * Text helpers of the event agent for typed text put into events and requests.
 */
public class AgentUtils {

    /** The text with whitespace collapsed; "" for null. */
    public static String formatText(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    /** The text as Base64 of its TextEncoder bytes; "" for null. */
    public static String encode(String text) {
        byte[] bytes = TextEncoder.encode(text);
        return bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
