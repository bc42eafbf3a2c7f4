/*
 * Builds a writable per-locale dictionary from hot-word text files handled by HotWordFileManager.
 * The constructor stores the locale and a file manager and then starts loading. Loading clears the
 * writer. When the insert directory holds any expired file, those files go to the shared no-op
 * callback. The locale's files then go through an anonymous callback that adds unigrams, shortcuts
 * and bigrams with capped values. For Locale en_US the backing file name is "hot_word.en_US.dict".
 */
package com.android.inputmethod.latin.hotword;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.WritableBinaryDictionary;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.WordComposer;

import java.util.ArrayList;
import java.util.Locale;

public class HotWordDictionary extends WritableBinaryDictionary {
    protected HotWordFileManager fileManager;
    protected Locale locale;

    /**
     * This callback is passed as the import callback and is also used for expired files. Both
     * methods ignore their entry, so nothing that reaches it is added to the dictionary.
     */
    protected HotWordFileManager.HotWordCallback callback = new HotWordFileManager.HotWordCallback() {
        @Override
        public void onHotWord(HotWordEntry hotWordEntry) {
        }

        @Override
        public void onBigram(BigramEntry bigramEntry) {
        }
    };

    public static String getFileName(Locale locale) {
        return "hot_word." + locale.toString() + ".dict";
    }

    public HotWordDictionary(Context context, Locale locale) {
        super(context, getFileName(locale), "hot", false);
        // loadInitialContents reads locale and fileManager, so they are set before loading starts.
        this.locale = locale;
        this.fileManager = new HotWordFileManager();
        loadDictionary();
        reloadDictionaryIfRequired();
    }

    @Override
    protected void loadInitialContents() {
        long t1 = SystemClock.uptimeMillis();
        // Clearing first makes every load rebuild the dictionary from the files instead of adding
        // on top of earlier contents.
        dictionaryWriter.clear();
        // Only the insert directory is checked. When none of its files is older than the stored
        // out-date, the expired-file pass is skipped.
        if (fileManager.hasExpiredFiles(context)) {
            loadCachedWords();
        }
        loadLocaleWords();
    }


    protected void loadCachedWords() {
        fileManager.processExpiredFiles(context, callback);
    }

    protected void loadLocaleWords() {
        fileManager.processLocaleFiles(context, locale, new HotWordFileManager.HotWordCallback() {
            @Override
            public void onHotWord(HotWordEntry entry) {
                // Words of 48 or more characters are dropped and the frequency is capped at 250,
                // so "hello" with frequency 400 is added with 250.
                if (entry.word != null && entry.word.length() < 48) {
                    HotWordDictionary.super.addUnigram(entry.word, null,
                            entry.frequency > 250 ? 250 : entry.frequency, 0, false);
                }
                // A shortcut is added as its own unigram, with the word as the second argument and
                // the final flag true. Its shortcut frequency is capped at 15, so 20 becomes 15.
                if (entry.shortcut != null && entry.shortcut.length() < 48) {
                    HotWordDictionary.super.addUnigram(entry.shortcut, entry.word,
                            entry.frequency > 250 ? 250 : entry.frequency,
                            entry.shortcutFrequency > 15 ? 15 : entry.shortcutFrequency, true);
                }
            }

            @Override
            public void onBigram(BigramEntry entry) {
                // If either word is empty or 48 characters or longer, the whole bigram is dropped.
                // Otherwise it is stored with the file's timestamp and a frequency capped at 250.
                if (TextUtils.isEmpty(entry.firstWord) || TextUtils.isEmpty(entry.secondWord)
                        || entry.firstWord.length() >= 48 || entry.secondWord.length() >= 48) {
                    return;
                }
                HotWordDictionary.super.addNgramWithTimestamp(entry.firstWord, entry.secondWord,
                        entry.frequency > 250 ? 250 : entry.frequency, entry.time);
            }
        }, callback);
    }

    @Override
    public ArrayList<SuggestionResult.Suggestion> getSuggestions(WordComposer codes, String prevWordForBigram,
                                                      ProximityInfo proximityInfo, boolean isCorrectionEnabled,
                                                      int[] additionalFeaturesOptions) {
        return super.getSuggestions(codes, prevWordForBigram, proximityInfo, isCorrectionEnabled, additionalFeaturesOptions);
    }

    @Override
    protected boolean needsToReloadBeforeWriting() {
        return true;
    }

    @Override
    protected boolean hasContentChanged() {
        return true;
    }

}
