package com.android.inputmethod.latin;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.latin.makedict.DictDecoder;
import com.android.inputmethod.latin.makedict.FormatSpec;
import com.android.inputmethod.latin.utils.DictionaryReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's own dictionary of one language (the dictionary key, a locale such as "en_US") as
 * the account backup carries it: its words, one a line. Words are added through the running
 * keyboard when it uses that dictionary, so its copy stays the one written.
 */
public final class SettingsStore {

    private SettingsStore() {
    }

    public static String getDictionaryString(Context context, String dictionaryKey) {
        return TextUtils.join("\n", getUserWords(context, dictionaryKey));
    }

    /** Adds the words of value (one a line) to the user dictionary of dictionaryKey. */
    public static void putDictionaryString(Context context, String dictionaryKey, String value) {
        if (value == null) {
            return;
        }
        List<String> words = new ArrayList<>();
        for (String line : value.split("\n")) {
            if (!line.trim().isEmpty()) {
                words.add(line.trim());
            }
        }
        addUserWords(context, dictionaryKey, words);
    }

    /** The words of the user dictionary of dictionaryKey, in the order they were stored. */
    public static List<String> getUserWords(Context context, String dictionaryKey) {
        final List<String> words = new ArrayList<>();
        File file = new File(context.getFilesDir(), "UserBinaryDictionary." + dictionaryKey + ".dict");
        DictDecoder decoder = file.exists() ? FormatSpec.getDictDecoder(file, Integer.MAX_VALUE) : null;
        if (decoder == null) {
            return words;
        }
        try {
            DictionaryReader.readWords(decoder, new DictionaryReader.WordCallback() {
                @Override
                public void onWord(String word0, String word1, int freq) {
                }

                @Override
                public void onWordWithFlags(String word0, String word1, int freq, int flags) {
                    if (!words.contains(word0)) {
                        words.add(word0);
                    }
                }
            });
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return words;
    }

    public static void addUserWords(Context context, String dictionaryKey, List<String> words) {
        LatinIME ime = LatinIME.instance;
        if (ime != null && dictionaryKey.equals(ime.getDictionaryKey())) {
            for (String word : words) {
                ime.addWordToUserDictionary(word);
            }
            return;
        }
        String[] parts = dictionaryKey.split("_", 3);
        Locale locale = parts.length == 1 ? new Locale(parts[0])
                : parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
        UserBinaryDictionary dictionary = new UserBinaryDictionary(context, locale);
        try {
            for (String word : words) {
                dictionary.addWordToUserDictionary(word);
            }
        } finally {
            dictionary.close();
        }
    }
}
