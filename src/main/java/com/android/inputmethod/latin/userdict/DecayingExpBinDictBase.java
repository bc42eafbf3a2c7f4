/*
 * Keeps a writable binary dictionary for one locale in a file named dictName under the app's files
 * directory. The constructor loads it only for locales of two or more characters, and
 * loadInitialContents reads each stored entry back as an n-gram. Plain entries are stamped with
 * the locale's last write time, kept in preferences as one serialized map from locale to
 * milliseconds. close flushes the dictionary and stores the current time for the locale, which the
 * next load uses as that stamp.
 */
package com.android.inputmethod.latin.userdict;

import android.content.Context;
import android.util.Log;

import com.android.inputmethod.latin.WritableBinaryDictionary;
import com.android.inputmethod.latin.makedict.DictDecoder;
import com.android.inputmethod.latin.makedict.FormatSpec;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.DictionaryReader;
import com.android.inputmethod.latin.utils.MapSerializer;
import com.bralerix.application.IMEApplication;
import com.bralerix.util.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A class for handling decaying experimental binary user dictionary.
 */
public abstract class DecayingExpBinDictBase extends WritableBinaryDictionary {

    private static final String TAG = "DecayingExpBinDictBase";
    /**
     * A single preference entry shared by every locale.
     */
    private static final String KEY_LAST_USER_DICT_WRITE_TIME = "last_user_dictionary_write_time";

    private final String locale;
    private final String dictName;
    private final ArrayList<Object> entries = CollectionUtils.newArrayList();
    boolean dirty = false;

    DecayingExpBinDictBase(Context context, String locale, String contentType, String dictName) {
        super(context, dictName, contentType, true);
        this.locale = locale;
        this.dictName = dictName;

        // A null or one-character locale skips loading entirely.
        if (this.locale != null && this.locale.length() > 1) {
            loadDictionary();
            reloadDictionaryIfRequired();
        }
    }

    /**
     * Returns 0 when the locale has no stored time yet.
     */
    private long getLastWriteTime(String locale) {
        String prefStr = PrefUtils.getString(IMEApplication.getAppContext(), KEY_LAST_USER_DICT_WRITE_TIME, "");
        HashMap<String, Long> dicTimestampMap = MapSerializer.deserialize(prefStr);
        if (dicTimestampMap.containsKey(locale)) {
            return dicTimestampMap.get(locale);
        }
        return 0L;
    }

    /**
     * Rewrites the whole map so the times of other locales are kept.
     */
    private void setLastWriteTime(String locale) {
        String prefStr = PrefUtils.getString(IMEApplication.getAppContext(), KEY_LAST_USER_DICT_WRITE_TIME, "");
        HashMap<String, Long> dicTimestampMap = MapSerializer.deserialize(prefStr);
        dicTimestampMap.put(locale, System.currentTimeMillis());

        String serialized = MapSerializer.serialize(dicTimestampMap);
        PrefUtils.putString(IMEApplication.getAppContext(), KEY_LAST_USER_DICT_WRITE_TIME, serialized);
    }

    @Override
    protected void loadInitialContents() {
        // A one-element array lets the anonymous callback increment a counter it cannot reassign.
        final int[] count = new int[1];
        count[0] = 0;
        // Read once before reading the file, so every plain entry gets the same timestamp.
        final long lastWriteTime = getLastWriteTime(getLocale());
        final DictionaryReader.WordCallback callback = new DictionaryReader.WordCallback() {
            @Override
            public void onWord(String word0, String word1, int freq) {
                // In onWord, entries with either word of 48 or more characters are skipped;
                // onWordWithFlags does no such check.
                if (word0.length() >= 48 || word1.length() >= 48) {
                    return;
                }
                count[0]++;
                addNgramWithTimestamp(word0, word1, freq, lastWriteTime);
            }

            @Override
            public void onWordWithFlags(String word0, String word1, int freq, int flags) {
                addNgramWithFlags(word0, word1, freq, flags, false);
                count[0]++;
            }
        };

        File dict = new File(context.getFilesDir(), dictName);
        DictDecoder userDict = FormatSpec.getDictDecoder(dict, 33554432);
        // A null decoder loads nothing; an IOException is logged and entries added before it stay.
        if (userDict != null) {
            try {
                userDict.openDictBuffer();
                DictionaryReader.readWords(userDict, callback);
            } catch (IOException e) {
                Log.d(TAG, "IOException on opening a bytebuffer", e);
            }
        }
    }

    /**
     * word1 must be non-null while word0 may be null. addWord("good", "morning", true) adds
     * unigram "morning" and n-gram good to morning, both with frequency 2; addWord(null, "hi",
     * false) adds only the unigram, with -1.
     */
    public void addWord(String word0, String word1, boolean isValid) {
        if (word1.length() >= 48 || (word0 != null && word0.length() >= 48)) {
            return;
        }

        int freq = isValid ? 2 : -1;
        addUnigram(word1, null, freq, 0, false);
        if (!word1.equals(word0) && word0 != null)
            addNgram(word0, word1, freq, isValid);
    }

    @Override
    protected boolean hasContentChanged() {
        return false;
    }

    @Override
    protected boolean needsToReloadBeforeWriting() {
        return false;
    }

    @Override
    public void close() {
        // Flushing before stamping means the stored time belongs to the contents just written.
        flushDictionary();
        setLastWriteTime(locale);
    }

    @Override
    protected Map<String, String> getHeaderAttributes() {
        final HashMap<String, String> attributes = new HashMap<>();
        attributes.put("SUPPORTS_DYNAMIC_UPDATE", "1");
        attributes.put("USES_FORGETTING_CURVE", "1");
        attributes.put("dictionary", dictName);
        attributes.put("locale", locale);
        return attributes;
    }

    protected String getLocale() {
        return locale;
    }

    /**
     * Entry point used by UserHistoryDictionaryPool.reloadAll.
     */
    void reload() {
        reloadDictionary(false);
    }
}
