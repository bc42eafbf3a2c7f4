package com.android.inputmethod.latin;

import com.android.inputmethod.keyboard.ProximityInfo;

import java.util.ArrayList;

/**
 * Base of every dictionary the keyboard asks for words: it answers whether a word is known, how
 * frequent it is, and which candidates fit what was typed.
 */
public abstract class Dictionary {
    /** Frequency reported for a word the dictionary does not hold. */
    public static final int NOT_A_PROBABILITY = -1;

    public static final String TYPE_MAIN = "main";
    public static final String TYPE_USER = "user";
    public static final String TYPE_USER_HISTORY = "history";

    /** Source of the candidates that the editor's own suggestion spans offer at the cursor. */
    public static final Dictionary DICTIONARY_RESUMED = new Dictionary("resumed") {
        @Override
        public ArrayList<SuggestionResult.Suggestion> getSuggestions(WordComposer composer,
                String prevWord, ProximityInfo proximityInfo, boolean blockOffensiveWords,
                int[] additionalFeaturesOptions) {
            return new ArrayList<>();
        }

        @Override
        public boolean isValidWord(String word) {
            return false;
        }
    };

    public final String mDictType;

    public Dictionary(String dictType) {
        this.mDictType = dictType;
    }

    public String getDictType() {
        return mDictType;
    }

    /**
     * Candidates for the composer's typed word (or, when nothing is typed, predictions after
     * prevWord). May return null when the dictionary has nothing to offer.
     */
    public abstract ArrayList<SuggestionResult.Suggestion> getSuggestions(WordComposer composer,
            String prevWord, ProximityInfo proximityInfo, boolean blockOffensiveWords,
            int[] additionalFeaturesOptions);

    public ArrayList<SuggestionResult.Suggestion> getSuggestionsWithSessionId(
            WordComposer composer, String prevWord, ProximityInfo proximityInfo,
            boolean blockOffensiveWords, int[] additionalFeaturesOptions, int sessionId) {
        return getSuggestions(composer, prevWord, proximityInfo, blockOffensiveWords,
                additionalFeaturesOptions);
    }

    public abstract boolean isValidWord(String word);

    /**
     * The word's frequency, or NOT_A_PROBABILITY when the dictionary does not hold it.
     */
    public int getFrequency(String word) {
        return isValidWord(word) ? 1 : NOT_A_PROBABILITY;
    }

    /**
     * Whether a phrase-gesture candidate from this dictionary may be committed before the
     * gesture ends.
     */
    public boolean shouldAutoCommit(SuggestionResult.Suggestion candidate) {
        return false;
    }

    public void close() {
    }
}
