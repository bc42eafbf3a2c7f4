package com.android.inputmethod.latin;

import android.content.Context;
import android.util.Log;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.makedict.DictDecoder;
import com.android.inputmethod.latin.makedict.FormatSpec;
import com.android.inputmethod.latin.utils.DictionaryReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A dictionary that grows while the keyboard runs (user words, typing history, hot words). Its
 * words live in memory and, for an updatable dictionary, are written to the file dictName under
 * the app's files directory by flushDictionary().
 * <p>
 * A dictionary whose header attributes say USES_FORGETTING_CURVE=1 learns: addUnigram and
 * addNgram count a use rather than store a frequency, and unused entries fade (see
 * DictionaryWriter).
 */
public abstract class WritableBinaryDictionary extends Dictionary {
    private static final String TAG = "WritableBinaryDictionary";

    protected final Context context;
    protected final DictionaryWriter dictionaryWriter;
    private final String dictName;
    private final boolean isUpdatable;
    private final boolean usesForgettingCurve;
    private volatile boolean loaded;

    public WritableBinaryDictionary(Context context, String dictName, String contentType,
                                    boolean isUpdatable) {
        super(contentType);
        this.context = context;
        this.dictName = dictName;
        this.isUpdatable = isUpdatable;
        Map<String, String> header = getHeaderAttributes();
        this.usesForgettingCurve = header != null && "1".equals(header.get("USES_FORGETTING_CURVE"));
        this.dictionaryWriter = new DictionaryWriter(usesForgettingCurve);
    }

    protected File getDictFile() {
        return new File(context.getFilesDir(), dictName);
    }

    /** Loads the initial contents once. */
    public void loadDictionary() {
        if (!loaded) reloadDictionary(false);
    }

    /** Clears the words and loads the initial contents again. */
    public void reloadDictionary(boolean force) {
        synchronized (dictionaryWriter) {
            dictionaryWriter.clear();
            loadInitialContents();
            loaded = true;
        }
    }

    public void reloadDictionaryIfRequired() {
        if (!loaded || hasContentChanged()) reloadDictionary(false);
    }

    /**
     * Fills the dictionary when it is (re)loaded; by default from its own file.
     */
    protected void loadInitialContents() {
        DictDecoder decoder = FormatSpec.getDictDecoder(getDictFile(), Integer.MAX_VALUE);
        if (decoder == null) return;
        final long fileTime = getDictFile().lastModified();
        try {
            DictionaryReader.readWords(decoder, new DictionaryReader.WordCallback() {
                @Override
                public void onWord(String word0, String word1, int freq) {
                    addNgramWithTimestamp(word0, word1, freq, fileTime);
                }

                @Override
                public void onWordWithFlags(String word0, String word1, int freq, int flags) {
                    addNgramWithFlags(word0, word1, freq, flags, false);
                }
            });
        } catch (IOException e) {
            Log.w(TAG, "Cannot read " + dictName, e);
        }
    }

    /** Whether the contents changed elsewhere, so that a reload is due. */
    protected boolean hasContentChanged() {
        return false;
    }

    /** Whether the contents must be loaded again before they are written. */
    protected boolean needsToReloadBeforeWriting() {
        return false;
    }

    protected Map<String, String> getHeaderAttributes() {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("dictionary", dictName);
        return attributes;
    }

    /** Writes the words to the dictionary's file; does nothing for a dictionary not updatable. */
    public void flushDictionary() {
        if (!isUpdatable) return;
        if (needsToReloadBeforeWriting()) reloadDictionary(true);
        try {
            dictionaryWriter.write(getDictFile(), getHeaderAttributes());
        } catch (IOException e) {
            Log.w(TAG, "Cannot write " + dictName, e);
        }
    }

    /**
     * A word with an optional shortcut to it. For a learning dictionary this is one use of the
     * word, and frequency -1 means no dictionary knows it yet.
     */
    protected void addUnigram(String word, String shortcutTarget, int frequency,
                              int shortcutFreq, boolean isNotAWord) {
        if (word == null || word.isEmpty()) return;
        if (usesForgettingCurve) {
            dictionaryWriter.learnWord(word, frequency != NOT_A_PROBABILITY,
                    System.currentTimeMillis());
        } else {
            dictionaryWriter.setWord(word, frequency, 0, System.currentTimeMillis(),
                    shortcutTarget, shortcutFreq, isNotAWord);
        }
    }

    /** A word restored as stored, flags holding what was learned about it. */
    protected void addNgramWithFlags(String word, String shortcutTarget, int frequency, int flags,
                                     boolean isNotAWord) {
        if (word == null || word.isEmpty()) return;
        dictionaryWriter.setWord(word, frequency, flags, getDictFile().lastModified(),
                shortcutTarget, frequency, isNotAWord);
    }

    /** word following previousWord; for a learning dictionary one use of the pair. */
    protected void addNgram(String previousWord, String word, int frequency, boolean isValid) {
        if (previousWord == null || word == null) return;
        if (usesForgettingCurve) {
            dictionaryWriter.learnPair(previousWord, word, System.currentTimeMillis());
        } else {
            dictionaryWriter.setPair(previousWord, word, frequency, System.currentTimeMillis());
        }
    }

    /** A word pair with its frequency (for a learning dictionary its strength) and time. */
    protected void addNgramWithTimestamp(String previousWord, String word, int frequency,
                                         long timestamp) {
        if (previousWord == null || word == null) return;
        dictionaryWriter.setPair(previousWord, word, frequency, timestamp);
    }

    ArrayList<SuggestionResult.Suggestion> lookup(String typed, String prevWord) {
        ArrayList<SuggestionResult.Suggestion> result =
                dictionaryWriter.getSuggestions(typed, prevWord, this);
        java.util.Collections.sort(result, BinaryDictionary.BY_SCORE);
        while (result.size() > BinaryDictionary.MAX_RESULTS) result.remove(result.size() - 1);
        return result;
    }

    @Override
    public ArrayList<SuggestionResult.Suggestion> getSuggestions(WordComposer composer,
            String prevWord, ProximityInfo proximityInfo, boolean blockOffensiveWords,
            int[] additionalFeaturesOptions) {
        return lookup(composer == null ? null : composer.getTypedWord(), prevWord);
    }

    @Override
    public boolean isValidWord(String word) {
        return dictionaryWriter.isValidWord(word);
    }

    @Override
    public int getFrequency(String word) {
        return dictionaryWriter.getFrequency(word);
    }

    @Override
    public void close() {
        flushDictionary();
    }
}
