package com.android.inputmethod.latin;

import android.content.Context;

import java.util.Locale;

/**
 * The user's own words for one locale (added from the "add to dictionary" hint), kept in
 * UserBinaryDictionary.&lt;locale&gt;.dict under the app's files directory.
 */
public class UserBinaryDictionary extends WritableBinaryDictionary {
    /** Frequency of a word the user added. */
    static final int USER_WORD_FREQUENCY = 250;

    private volatile boolean enabled = true;

    public UserBinaryDictionary(Context context, Locale locale) {
        super(context, "UserBinaryDictionary." + locale + ".dict", TYPE_USER, true);
        loadDictionary();
    }

    /** Whether words can be added; false once the dictionary is closed. */
    public boolean isEnabled() {
        return enabled;
    }

    /** Adds the word and writes the dictionary file at once. */
    public void addWordToUserDictionary(String word) {
        if (!enabled || word == null || word.trim().isEmpty()) return;
        addUnigram(word.trim(), null, USER_WORD_FREQUENCY, 0, false);
        flushDictionary();
    }

    @Override
    public void close() {
        super.close();
        enabled = false;
    }
}
