/*
 * Reads every word of a dictionary file segment into an in-memory DictionaryWriter once, at
 * construction, and answers every query from that table. The dictionary becomes ready only when at
 * least one word was read. While it is not ready, each query returns an empty list, false or
 * NOT_A_PROBABILITY. Lookups sort the writer's candidates by score, and typed lookups are cut to
 * MAX_RESULTS. close empties the table, so the object answers nothing afterwards.
 */
package com.android.inputmethod.latin;

import android.util.Log;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.makedict.DictDecoder;
import com.android.inputmethod.latin.utils.DictionaryReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * A read-only dictionary loaded from a segment of a dictionary file (FormatSpec's form): the main
 * dictionary of a language, or a downloaded word list.
 */
public class BinaryDictionary extends Dictionary {
    private static final String TAG = "BinaryDictionary";
    /** How many candidates one lookup returns at most. */
    static final int MAX_RESULTS = 18;

    static final Comparator<SuggestionResult.Suggestion> BY_SCORE =
            new Comparator<SuggestionResult.Suggestion>() {
                @Override
                public int compare(SuggestionResult.Suggestion a, SuggestionResult.Suggestion b) {
                    // Higher score comes first, and equal scores fall back to String order: a
                    // score of 90 comes before 80, and two words scoring 80 come out as "bat"
                    // before "cat".
                    return b.score != a.score ? (b.score > a.score ? 1 : -1) : a.word.compareTo(b.word);
                }
            };

    protected final Locale locale;
    protected final DictionaryWriter words = new DictionaryWriter(false);
    /**
     * Volatile, so a value written by load or close is seen by any thread that queries afterwards.
     */
    private volatile boolean ready;

    public BinaryDictionary(String path, long offset, long length, boolean useFullEditDistance,
                            Locale locale, String dictType) {
        super(dictType);
        this.locale = locale;
        load(path, offset, length);
    }

    private void load(String path, long offset, long length) {
        // A null path leaves the dictionary not ready instead of failing.
        if (path == null) return;
        try {
            DictDecoder decoder = new DictDecoder(new File(path), offset, length);
            decoder.openDictBuffer();
            DictionaryReader.readWords(decoder, new DictionaryReader.WordCallback() {
                @Override
                public void onWord(String word0, String word1, int freq) {
                    words.setPair(word0, word1, freq, 0);
                }

                @Override
                public void onWordWithFlags(String word0, String word1, int freq, int flags) {
                    // The optional paired word1 gets freq as its frequency when present and 0 when
                    // absent.
                    words.setWord(word0, freq, flags, 0, word1, word1 == null ? 0 : freq, false);
                }
            });
            // An empty segment, or an IOException that skips this line, leaves ready false.
            // DictionaryFacilitator.loadMainDictionary checks this and then tries the next file.
            ready = !words.isEmpty();
        } catch (IOException e) {
            Log.w(TAG, "Cannot read dictionary " + path, e);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The best candidates for the typed text, best first; empty when the dictionary is not ready.
     */
    public ArrayList<SuggestionResult.Suggestion> getWords(String typed, ProximityInfo proximityInfo,
            int[] additionalFeaturesOptions, int sessionId) {
        // Only the typed text is used. Proximity, features and session id do not change the
        // result, and no previous word is passed.
        return lookup(typed, null);
    }

    ArrayList<SuggestionResult.Suggestion> lookup(String typed, String prevWord) {
        if (!ready) return new ArrayList<>();
        ArrayList<SuggestionResult.Suggestion> result = words.getSuggestions(typed, prevWord, this);
        // Sorting happens before trimming so that the best candidates are the ones kept: 25
        // candidates become their top 18.
        Collections.sort(result, BY_SCORE);
        while (result.size() > MAX_RESULTS) result.remove(result.size() - 1);
        return result;
    }

    /** The candidates for a gesture over the keys of path, best first. */
    ArrayList<SuggestionResult.Suggestion> lookupGesture(String path) {
        if (!ready) return new ArrayList<>();
        // Gesture results are not trimmed here. DictionaryFacilitator.getGestureSuggestions stops
        // at its own limit.
        ArrayList<SuggestionResult.Suggestion> result = words.getGestureSuggestions(path, this);
        Collections.sort(result, BY_SCORE);
        return result;
    }

    @Override
    public ArrayList<SuggestionResult.Suggestion> getSuggestions(WordComposer composer,
            String prevWord, ProximityInfo proximityInfo, boolean blockOffensiveWords,
            int[] additionalFeaturesOptions) {
        // A null composer is passed on as a null typed word rather than being rejected.
        return lookup(composer == null ? null : composer.getTypedWord(), prevWord);
    }

    @Override
    public boolean isValidWord(String word) {
        return ready && words.isValidWord(word);
    }

    @Override
    public int getFrequency(String word) {
        return ready ? words.getFrequency(word) : NOT_A_PROBABILITY;
    }

    @Override
    public void close() {
        // ready drops before the table is cleared, so any query starting after this returns empty
        // at once.
        ready = false;
        words.clear();
    }
}
