package com.android.inputmethod.latin.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Code point and key label helpers, and the stored form of key lists (recent emoji keys): a JSON
 * array mixing key codes (numbers) and output texts (strings).
 */
public final class KeyUtils {
    private KeyUtils() {
    }

    /** Emoji and other symbols, and any code point outside the basic plane. */
    public static boolean isSpecialCodePoint(int codePoint) {
        return codePoint > 0 && (Character.isSupplementaryCodePoint(codePoint)
                || Character.getType(codePoint) == Character.OTHER_SYMBOL);
    }

    public static String newSingleCodePointString(int codePoint) {
        if (Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        }
        return new String(Character.toChars(codePoint));
    }

    public static String codePointToString(int codePoint) {
        return newSingleCodePointString(codePoint);
    }

    public static int codePointCount(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    /** A label of one code point is drawn as text; longer labels too unless they are empty. */
    public static boolean shouldUseLabel(String label) {
        return label != null && label.length() > 0;
    }

    public static List<Object> stringToList(String stored) {
        final List<Object> list = new ArrayList<>();
        if (stored == null || stored.isEmpty()) {
            return list;
        }
        try {
            final JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                final Object item = array.get(i);
                if (item instanceof Number) {
                    list.add(((Number) item).intValue());
                } else if (item instanceof String) {
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            // An unreadable value counts as an empty list.
        }
        return list;
    }

    public static String listToString(List<Object> list) {
        final JSONArray array = new JSONArray();
        for (Object item : list) {
            if (item instanceof Integer || item instanceof String) {
                array.put(item);
            }
        }
        return array.toString();
    }

    /**
     * The host of a url ("www.example.com" for "https://www.example.com/a"), null when it has none.
     */
    public static String getHost(String url) {
        return url == null ? null : android.net.Uri.parse(url).getHost();
    }
}
