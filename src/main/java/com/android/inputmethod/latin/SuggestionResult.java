package com.android.inputmethod.latin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The words offered in the suggestion strip for one query, best first. When the typed word is
 * part of the result it stands at index 0, and an auto-correction, if any, at index 1.
 */
public class SuggestionResult {
    public static final SuggestionResult EMPTY = new SuggestionResult(
            new ArrayList<Suggestion>(0), false, false, false, false, false);

    /** Which query this result answers; set by the one who computed it. */
    public int sequenceNumber;
    public final boolean typedWordValid;
    public final boolean willAutoCorrect;
    public final boolean isPunctuationSuggestions;
    public final boolean isObsoleteSuggestions;
    public final boolean isPrediction;
    private final ArrayList<Suggestion> suggestions;

    public SuggestionResult(ArrayList<Suggestion> suggestions, boolean typedWordValid,
                            boolean willAutoCorrect, boolean isPunctuationSuggestions,
                            boolean isObsoleteSuggestions, boolean isPrediction) {
        this.suggestions = suggestions;
        this.typedWordValid = typedWordValid;
        this.willAutoCorrect = willAutoCorrect;
        this.isPunctuationSuggestions = isPunctuationSuggestions;
        this.isObsoleteSuggestions = isObsoleteSuggestions;
        this.isPrediction = isPrediction;
    }

    public boolean isEmpty() {
        return suggestions.isEmpty();
    }

    public int size() {
        return suggestions.size();
    }

    public String getWord(int index) {
        return suggestions.get(index).word;
    }

    public Suggestion getInfo(int index) {
        return suggestions.get(index);
    }

    /**
     * The candidate a phrase gesture may commit at once: the first one, when it is not the typed
     * word itself.
     */
    public Suggestion getAutoCommitCandidate() {
        if (suggestions.isEmpty()) return null;
        Suggestion first = suggestions.get(0);
        if (first.kind == Suggestion.KIND_TYPED && suggestions.size() > 1) {
            first = suggestions.get(1);
        }
        return first.kind == Suggestion.KIND_TYPED ? null : first;
    }

    /**
     * The same words with the typed word left out; auto-correction no longer applies.
     */
    public SuggestionResult getSuggestionsExcludingTypedWord() {
        ArrayList<Suggestion> list = new ArrayList<>();
        for (Suggestion suggestion : suggestions) {
            if (suggestion.kind != Suggestion.KIND_TYPED) list.add(suggestion);
        }
        SuggestionResult result = new SuggestionResult(list, typedWordValid, false,
                isPunctuationSuggestions, isObsoleteSuggestions, isPrediction);
        result.sequenceNumber = sequenceNumber;
        return result;
    }

    /**
     * For a multi-word candidate (a phrase gesture) only its last word is kept; words that then
     * repeat are dropped.
     */
    public SuggestionResult getSuggestionsForLastWord() {
        ArrayList<Suggestion> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Suggestion suggestion : suggestions) {
            String word = suggestion.word;
            int lastSpace = word.lastIndexOf(' ');
            Suggestion last = suggestion;
            if (lastSpace >= 0) {
                word = word.substring(lastSpace + 1);
                last = new Suggestion(word, suggestion.score, suggestion.kind,
                        suggestion.sourceDictionary, -1, -1);
            }
            if (!TextUtils.isEmpty(word) && seen.add(word)) list.add(last);
        }
        SuggestionResult result = new SuggestionResult(list, typedWordValid, willAutoCorrect,
                isPunctuationSuggestions, isObsoleteSuggestions, isPrediction);
        result.sequenceNumber = sequenceNumber;
        return result;
    }

    @Override
    public String toString() {
        return "SuggestionResult" + suggestions;
    }

    /**
     * One candidate word with its score, its kind and the dictionary it came from.
     */
    public static class Suggestion {
        public static final int KIND_TYPED = 0;
        public static final int KIND_CORRECTION = 1;
        public static final int KIND_COMPLETION = 2;
        public static final int KIND_PREDICTION = 8;
        public static final int KIND_RESUMED = 9;
        public static final int KIND_OOV_CORRECTION = 10;

        public final String word;
        public final int score;
        public final int kind;
        public final Dictionary sourceDictionary;
        public final int indexOfTouchPointOfSecondWord;
        public final int autoCommitFirstWordConfidence;
        /** The input the candidate was computed for, in the form the engine was given it. */
        public String encodedInput;
        public final Map<String, Object> extras = new HashMap<>();

        public Suggestion(String word, int score, int kind, Dictionary sourceDictionary,
                          int indexOfTouchPointOfSecondWord, int autoCommitFirstWordConfidence) {
            this.word = word;
            this.score = score;
            this.kind = kind;
            this.sourceDictionary = sourceDictionary;
            this.indexOfTouchPointOfSecondWord = indexOfTouchPointOfSecondWord;
            this.autoCommitFirstWordConfidence = autoCommitFirstWordConfidence;
        }

        /**
         * Marks the candidates that the user's own dictionary also holds: their extra
         * "key_source" becomes "user". The navigation user dictionary is passed as a Dictionary.
         */
        public static void attachSource(Dictionary userDict, List<Suggestion> suggestions) {
            if (userDict == null || suggestions == null) return;
            for (Suggestion suggestion : suggestions) {
                if (suggestion != null && userDict.isValidWord(suggestion.word)) {
                    suggestion.extras.put("key_source", "user");
                }
            }
        }

        /**
         * Drops the later of two candidates with the same word, keeping the list's order.
         */
        public static void removeDuplicates(List<Suggestion> suggestions) {
            if (suggestions == null) return;
            Set<String> seen = new HashSet<>();
            for (Iterator<Suggestion> it = suggestions.iterator(); it.hasNext(); ) {
                Suggestion suggestion = it.next();
                if (suggestion == null || !seen.add(suggestion.word)) it.remove();
            }
        }

        @Override
        public String toString() {
            return word;
        }
    }
}
