/*
 * Shared base of the navigation dictionaries. It passes the type string to Dictionary and answers
 * both word validity and the legacy composer query negatively unless a subclass overrides them.
 */
package com.android.inputmethod.latin.navigation.dict;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.WordComposer;

import java.util.ArrayList;

public abstract class NavigationDictBase extends Dictionary {


    public NavigationDictBase(String dictType) {
        super(dictType);
    }

    @Override
    public boolean isValidWord(String word) {
        return false;
    }

    /**
     * Legacy query path: callers get null, not an empty list.
     */
    @Override
    @Deprecated
    public ArrayList<SuggestionResult.Suggestion> getSuggestions(WordComposer codes, String prevWordForBigram, ProximityInfo proximityInfo, boolean blockOffensiveWords, int[] additionalFeatures) {
        return null;
    }

}
