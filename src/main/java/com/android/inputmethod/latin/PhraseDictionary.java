package com.android.inputmethod.latin;

import com.android.inputmethod.keyboard.ProximityInfo;

import java.util.List;
import java.util.Locale;

/**
 * A dictionary of phrases (entries may hold spaces) read from a segment of a dictionary file,
 * looked up like single words.
 */
public class PhraseDictionary extends BinaryDictionary {

    public PhraseDictionary(String path, long offset, int length, boolean useFullEditDistance,
                            Locale locale, String dictType) {
        super(path, offset, length, useFullEditDistance, locale, dictType);
    }

    public List<SuggestionResult.Suggestion> getPhraseSuggestions(String phrase,
            ProximityInfo proximityInfo, int[] nextLetters, int nextLettersLength) {
        return lookup(phrase, null);
    }

    public boolean isValid() {
        return isReady();
    }
}
