/*
 * Wraps each dictionary query in the read side of a shared ReentrantReadWriteLock and close in the
 * write side. The actual work is delegated to abstract ...Unlocked methods of the subclass.
 * Readers never wait: when the read lock can't be taken at once because close holds the write
 * lock, each wrapper returns a fixed fallback instead. Loading happens inside the constructor,
 * before the subclass's own constructor body and field initializers run.
 */
package com.bralerix.inputmethod.keyboard.dango;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.SuggestionResult;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Thread-safe dictionary
 */

public abstract class DangoDictionaryBase extends Dictionary {
    /**
     * Shared by all wrappers: readers may run together, and close excludes them.
     */
    protected final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public DangoDictionaryBase(String path, Locale locale, String dictType) {
        super(dictType);
        loadLocalDictionary(path, locale);
    }

    /**
     * Calls the subclass hook while the subclass is only partly built, so the hook must not rely
     * on subclass field initializers or constructor code.
     */
    public DangoDictionaryBase(String indexPath, String dataPath, Locale locale, String dictType) {
        super(dictType);
        loadDictionary(indexPath, dataPath, locale);
    }

    @Override
    public void close() {
        // Blocks until running readers release the read lock, so closeUnlocked never overlaps a
        // query.
        lock.writeLock().lock();
        try {
            closeUnlocked();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public int getFrequency(final String word) {
        // tryLock returns at once; while a writer holds the lock the frequency is reported as -1.
        if (lock.readLock().tryLock()) {
            try {
                return getFrequencyUnlocked(word);
            } finally {
                lock.readLock().unlock();
            }
        } else {
            return -1;
        }
    }

    @Override
    public ArrayList<SuggestionResult.Suggestion> getSuggestions(final WordComposer codes,
                                            final String prevWordsContext, final ProximityInfo proximityInfo,
                                            final boolean blockOffensiveWords, final int[] nextLettersFrequencies) {
        // Delegates with session id 0.
        return getSuggestionsWithSessionId(codes, prevWordsContext, proximityInfo, blockOffensiveWords,
                nextLettersFrequencies, 0);
    }

    @Override
    public ArrayList<SuggestionResult.Suggestion> getSuggestionsWithSessionId(final WordComposer codes,
                                                         final String prevWordsContext, final ProximityInfo proximityInfo,
                                                         final boolean blockOffensiveWords, final int[] nextLettersFrequencies,
                                                         final int sessionId) {

        // Returns null, not an empty list, when the lock is busy, so callers must handle null.
        if (lock.readLock().tryLock()) {
            try {
                return getSuggestionsUnlocked(codes, prevWordsContext, proximityInfo,
                        blockOffensiveWords, nextLettersFrequencies, sessionId);
            } finally {
                lock.readLock().unlock();
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean isValidWord(final String word) {
        // Reports false while the lock is busy, the same answer as for an unknown word.
        if (lock.readLock().tryLock()) {
            try {
                return isValidWordUnlocked(word);
            } finally {
                lock.readLock().unlock();
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldAutoCommit(final SuggestionResult.Suggestion candidate) {
        // Declines auto-commit while the lock is busy.
        if (lock.readLock().tryLock()) {
            try {
                return shouldAutoCommitUnlocked(candidate);
            } finally {
                lock.readLock().unlock();
            }
        } else {
            return false;
        }
    }

    protected abstract void loadLocalDictionary(String path, Locale locale);

    protected abstract void loadDictionary(String indexFile, String dataFile, Locale locale);

    protected abstract void closeUnlocked();

    protected abstract int getFrequencyUnlocked(final String word);

    protected abstract ArrayList<SuggestionResult.Suggestion> getSuggestionsUnlocked(final WordComposer codes,
                                                                final String prevWordsContext, final ProximityInfo proximityInfo,
                                                                final boolean blockOffensiveWords, final int[] nextLettersFrequencies, final int sessionId);

    protected abstract boolean isValidWordUnlocked(final String word);

    protected abstract boolean shouldAutoCommitUnlocked(final SuggestionResult.Suggestion candidate);

    /**
     * Not wrapped in the lock; subclasses answer it directly.
     */
    protected abstract boolean isReady();
}
