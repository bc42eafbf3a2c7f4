package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.makedict.DictDecoder;

import java.io.IOException;

/**
 * Walks a decoded dictionary and hands each entry to a callback: words with their flags first,
 * then the word pairs (bigrams).
 */
public final class DictionaryReader {
    /**
     * Receives the entries. A word arrives as onWordWithFlags(word, shortcutTarget or null,
     * frequency, flags); a pair as onWord(previousWord, word, frequency).
     */
    public interface WordCallback {
        void onWord(String word0, String word1, int freq);

        void onWordWithFlags(String word0, String word1, int freq, int flags);
    }

    private DictionaryReader() {
    }

    public static void readWords(DictDecoder decoder, WordCallback callback) throws IOException {
        if (!decoder.isDictBufferOpen()) decoder.openDictBuffer();
        java.util.List<DictDecoder.WordEntry> entries = decoder.readWordEntries();
        for (DictDecoder.WordEntry entry : entries) {
            callback.onWordWithFlags(entry.word, entry.shortcut, entry.frequency, entry.flags);
        }
        for (DictDecoder.WordEntry entry : entries) {
            for (int i = 0; i < entry.bigrams.size(); i++) {
                callback.onWord(entry.word, entry.bigrams.get(i), entry.bigramFrequencies.get(i));
            }
        }
    }
}
