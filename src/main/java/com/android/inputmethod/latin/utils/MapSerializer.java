package com.android.inputmethod.latin.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a map of names to times into one preference string ("a=1;b=2") and back.
 */
public final class MapSerializer {
    private MapSerializer() {
    }

    public static String serialize(HashMap<String, Long> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) continue;
            if (sb.length() > 0) sb.append(';');
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Never returns null; entries that do not parse are left out.
     */
    public static HashMap<String, Long> deserialize(String serialized) {
        HashMap<String, Long> map = new HashMap<>();
        if (serialized == null || serialized.isEmpty()) return map;
        for (String item : serialized.split(";")) {
            int eq = item.lastIndexOf('=');
            if (eq <= 0) continue;
            try {
                map.put(item.substring(0, eq), Long.parseLong(item.substring(eq + 1)));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return map;
    }
}
