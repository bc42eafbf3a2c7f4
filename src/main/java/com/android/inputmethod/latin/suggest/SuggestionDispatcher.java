package com.android.inputmethod.latin.suggest;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.WordComposer;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;

import java.util.Vector;

/**
 * 取前几个候选词，交给统计上报，并更新候选跟踪状态.
 */
public class SuggestionDispatcher {
    /**
     * Created once when the class loads, and every caller shares this instance.
     */
    private static SuggestionDispatcher instance = new SuggestionDispatcher();

    private SuggestionDispatcher() {
        // To disable default constructor
    }

    public static SuggestionDispatcher getInstance() {
        return instance;
    }

    private Pair<Integer, Vector<String>> collectSuggestions(WordComposer wordComposer,
            SuggestionResult suggestionResult) {
        // Stays null when no word is being composed. The corrected word takes precedence over the
        // raw typed word.
        String typedWord = null;
        if (wordComposer.isComposingWord()) {
            typedWord = wordComposer.getCorrectedWord();
            if (typedWord == null)
                typedWord = wordComposer.getTypedWord();
        }

        Pair<Integer, Vector<String>> suggestionsWithIndexOfTypedWord = null;
        if (suggestionResult != null && suggestionResult.size() != 0) {
            // Keeps at most the first three suggestions. If the typed word appears more than once
            // among them, its last position is used.
            final int suggestionsCount = Math.min(suggestionResult.size(), 3);
            final Vector<String> suggestions = new Vector<String>(suggestionsCount);
            int indexOfTypedWord = -1;
            for (int i = 0; i < suggestionsCount; ++i) {
                final String suggestion = suggestionResult.getWord(i);
                suggestions.add(suggestion);
                if (TextUtils.equals(suggestion, typedWord))
                    indexOfTypedWord = i;
            }
            suggestionsWithIndexOfTypedWord = new Pair<Integer, Vector<String>>(indexOfTypedWord,
                    suggestions);
        } else {
            // A null or empty result still yields a non-null pair, with index -1 and an empty
            // vector.
            suggestionsWithIndexOfTypedWord = new Pair<Integer, Vector<String>>(-1,
                    new Vector<String>());
        }

        return suggestionsWithIndexOfTypedWord;
    }

    private void commitSuggestionAt(int index, Vector<String> suggestions, int toBeRemoveSem) {
        // A negative, missing or out-of-range index clears the tracker instead of tracking a word.
        if (suggestions == null || suggestions.size() <= index || index < 0) {
            SuggestionTracker.getInstance().clear();
        } else {
            // With auto-correction on, auto space is kept only for index 1. Otherwise it is kept
            // only for index 0.
            boolean keepAutoSpace = (LatinIME.instance.isAutoCorrectionOn()) ? index == 1
                    : index == 0;
            SuggestionTracker.getInstance().track(toBeRemoveSem, suggestions.get(index), keepAutoSpace, true);
        }
    }

    private void reportSuggestions(int statisticItemIndex, boolean animation,
            Vector<String> suggestionsVector, int statisticsVersion) {
        StatsReporter.recordList(IMEApplication.getInstance(),
                statisticItemIndex, animation, suggestionsVector, statisticsVersion);
    }

    public void pickSuggestion(int statisticItemIndex, boolean animation,
            WordComposer wordComposer, SuggestionResult suggestionResult,
            int toBeRemoveSem) {
        // The typed-word index found here is not used, because the caller's statisticItemIndex
        // chooses the entry to track.
        Pair<Integer, Vector<String>> suggestionsWithIndexOfTypedWord =
                collectSuggestions(wordComposer, suggestionResult);

        Vector<String> suggestionsVector = suggestionsWithIndexOfTypedWord.second;

        reportSuggestions(statisticItemIndex, animation, suggestionsVector, toBeRemoveSem);
        commitSuggestionAt(statisticItemIndex, suggestionsVector, toBeRemoveSem);
    }

    public void showSuggestions(int statisticItemIndex, boolean animation,
            Vector<String> suggestionsVector, int toBeRemoveSem) {
        reportSuggestions(statisticItemIndex, animation, suggestionsVector, toBeRemoveSem);
        commitSuggestionAt(statisticItemIndex, suggestionsVector, toBeRemoveSem);
    }

    public void updateSuggestions(boolean animation, WordComposer wordComposer,
            SuggestionResult suggestionResult, int toBeRemoveSem) {
        Pair<Integer, Vector<String>> suggestionsWithIndexOfTypedWord =
                collectSuggestions(wordComposer, suggestionResult);

        // Unlike pickSuggestion, this tracks the typed word's own position. When the typed word is
        // absent the index is -1, which clears the tracker.
        int statisticItemIndex = suggestionsWithIndexOfTypedWord.first;
        Vector<String> suggestionsVector = suggestionsWithIndexOfTypedWord.second;

        reportSuggestions(statisticItemIndex, animation, suggestionsVector, toBeRemoveSem);
        commitSuggestionAt(statisticItemIndex, suggestionsVector, toBeRemoveSem);
    }


}
