package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.DictionaryFacilitator;

import java.util.Locale;
import java.util.Map;

/**
 * Word checks across a language's dictionaries.
 */
public final class AutoCorrectionUtils {
    private AutoCorrectionUtils() {
    }

    /**
     * The highest frequency any of the dictionaries gives the word: -1 when none holds it, 0 when
     * it is held but never to be offered (so not to be learned either).
     */
    public static int getMaxFrequency(Map<String, Dictionary> dictionaries, String word) {
        if (TextUtils.isEmpty(word) || dictionaries == null) return Dictionary.NOT_A_PROBABILITY;
        int maxFrequency = Dictionary.NOT_A_PROBABILITY;
        for (Dictionary dictionary : dictionaries.values()) {
            if (dictionary == null) continue;
            maxFrequency = Math.max(maxFrequency, dictionary.getFrequency(word));
        }
        return maxFrequency;
    }

    /**
     * Whether the main or user dictionary knows the word. The typing history does not count: a
     * word only learned from typing is still offered to be added to the user dictionary.
     */
    public static boolean isValidWord(DictionaryFacilitator facilitator, String word,
                                      boolean ignoreCase) {
        if (facilitator == null || TextUtils.isEmpty(word)) return false;
        String lower = word.toLowerCase(facilitator.getLocale() == null ? Locale.ROOT
                : facilitator.getLocale());
        for (Map.Entry<String, Dictionary> entry : facilitator.getDictionaries().entrySet()) {
            if (Dictionary.TYPE_USER_HISTORY.equals(entry.getKey())) continue;
            Dictionary dictionary = entry.getValue();
            if (dictionary.isValidWord(word) || (ignoreCase && dictionary.isValidWord(lower))) {
                return true;
            }
        }
        return false;
    }
}
