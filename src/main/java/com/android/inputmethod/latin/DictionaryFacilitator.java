package com.android.inputmethod.latin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.latin.CollectionPools.DictEngines;
import com.android.inputmethod.latin.CollectionPools.DictPaths;
import com.android.inputmethod.latin.userdict.UserHistoryDictionaryPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dictionaries of one language working together: the main dictionary (downloaded, or shipped
 * with the app under assets/dicts), the user's own words and the typing history. It turns what
 * was typed into the suggestion strip's words and decides on auto-correction.
 */
public class DictionaryFacilitator {
    private static final String TAG = "DictionaryFacilitator";
    /** At most this many words go to the strip, the typed word included. */
    private static final int MAX_SUGGESTIONS = 18;
    /**
     * A correction replaces an unknown typed word only with at least this score (frequency ×
     * closeness, see DictionaryWriter.score): e.g. one slip from a word of frequency 42 or more.
     */
    static final int AUTO_CORRECTION_SCORE = 50000;

    private final Locale locale;
    private final ConcurrentHashMap<String, Dictionary> dictionaries = new ConcurrentHashMap<>();

    public DictionaryFacilitator(Context context, Locale locale) {
        this.locale = locale;
        BinaryDictionary main = loadMainDictionary(context, locale);
        if (main != null) dictionaries.put(Dictionary.TYPE_MAIN, main);
        dictionaries.put(Dictionary.TYPE_USER, new UserBinaryDictionary(context, locale));
        dictionaries.put(Dictionary.TYPE_USER_HISTORY,
                UserHistoryDictionaryPool.getInstance(context, locale.toString()));
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The main dictionary downloaded for the locale (the keyboard engine's, dictionary type 0, as
     * DictUnzipTask installs it), else the one from the app's assets ("dicts/main_en_US.dict", else
     * "dicts/main_en.dict"), copied to the files directory so it can be read as a file.
     */
    private static BinaryDictionary loadMainDictionary(Context context, Locale locale) {
        File downloaded = new File(DictPaths.getLocaleFilePath(DictEngines.defaultEngineType(), 0, locale));
        if (downloaded.isFile()) {
            BinaryDictionary dictionary = new BinaryDictionary(downloaded.getAbsolutePath(), 0,
                    downloaded.length(), false, locale, Dictionary.TYPE_MAIN);
            if (dictionary.isReady()) return dictionary;
        }
        String[] names = {"main_" + locale + ".dict", "main_" + locale.getLanguage() + ".dict"};
        for (String name : names) {
            File file = new File(new File(context.getFilesDir(), "dicts"), name);
            InputStream in = null;
            try {
                in = context.getAssets().open("dicts/" + name);
                copy(in, file);
            } catch (IOException e) {
                continue;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            BinaryDictionary dictionary = new BinaryDictionary(file.getAbsolutePath(), 0,
                    file.length(), false, locale, Dictionary.TYPE_MAIN);
            if (dictionary.isReady()) return dictionary;
        }
        Log.w(TAG, "No main dictionary for " + locale);
        return null;
    }

    private static void copy(InputStream in, File file) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        } finally {
            out.close();
        }
    }

    /** Loads the main dictionary again, e.g. when a new one was downloaded. */
    public void reloadMainDictionary(Context context) {
        BinaryDictionary main = loadMainDictionary(context, locale);
        if (main != null) {
            Dictionary old = dictionaries.put(Dictionary.TYPE_MAIN, main);
            if (old != null && old != main) old.close();
        }
    }

    /** The dictionary of a type ("main", "user", "history"), or null. */
    public Dictionary getDictionary(String type) {
        return dictionaries.get(type);
    }

    public Map<String, Dictionary> getDictionaries() {
        return dictionaries;
    }

    public boolean hasMainDictionary() {
        return dictionaries.containsKey(Dictionary.TYPE_MAIN);
    }

    /** Whether any dictionary (the history included) knows the word. */
    public boolean isValidWord(String word, boolean ignoreCase) {
        if (TextUtils.isEmpty(word)) return false;
        String lower = word.toLowerCase(locale);
        for (Dictionary dictionary : dictionaries.values()) {
            if (dictionary.isValidWord(word) || (ignoreCase && dictionary.isValidWord(lower))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The strip's words for what was typed after prevWord (which may be null). With a typed word
     * the result starts with it, followed by the candidates best first; it auto-corrects (the
     * candidate at index 1 replaces the typed word on a separator) when correction is on, the
     * typed word is unknown and the best candidate is close and frequent enough. With nothing
     * typed it holds the words that usually follow prevWord.
     */
    public SuggestionResult getSuggestions(String typedWord, String prevWord,
                                           boolean correctionEnabled, int sequenceNumber) {
        boolean hasTyped = !TextUtils.isEmpty(typedWord);
        if (!hasTyped && TextUtils.isEmpty(prevWord)) {
            SuggestionResult empty = new SuggestionResult(new ArrayList<SuggestionResult.Suggestion>(),
                    false, false, false, false, true);
            empty.sequenceNumber = sequenceNumber;
            return empty;
        }
        LinkedHashMap<String, SuggestionResult.Suggestion> best = new LinkedHashMap<>();
        for (Dictionary dictionary : dictionaries.values()) {
            ArrayList<SuggestionResult.Suggestion> found;
            if (dictionary instanceof BinaryDictionary) {
                found = ((BinaryDictionary) dictionary).lookup(typedWord, prevWord);
            } else if (dictionary instanceof WritableBinaryDictionary) {
                found = ((WritableBinaryDictionary) dictionary).lookup(typedWord, prevWord);
            } else {
                continue;
            }
            for (SuggestionResult.Suggestion suggestion : found) {
                String key = suggestion.word.toLowerCase(locale);
                SuggestionResult.Suggestion known = best.get(key);
                if (known == null || known.score < suggestion.score) best.put(key, suggestion);
            }
        }
        ArrayList<SuggestionResult.Suggestion> candidates = new ArrayList<>(best.values());
        Collections.sort(candidates, BinaryDictionary.BY_SCORE);

        ArrayList<SuggestionResult.Suggestion> words = new ArrayList<>();
        boolean typedWordValid = false;
        boolean willAutoCorrect = false;
        if (hasTyped) {
            typedWordValid = isValidWord(typedWord, true);
            words.add(new SuggestionResult.Suggestion(typedWord, Integer.MAX_VALUE,
                    SuggestionResult.Suggestion.KIND_TYPED, null, -1, -1));
        }
        for (SuggestionResult.Suggestion candidate : candidates) {
            if (words.size() >= MAX_SUGGESTIONS) break;
            String word = hasTyped ? matchCase(candidate.word, typedWord) : candidate.word;
            if (hasTyped && word.equals(typedWord)) continue;
            words.add(word.equals(candidate.word) ? candidate : new SuggestionResult.Suggestion(
                    word, candidate.score, candidate.kind, candidate.sourceDictionary, -1, -1));
        }
        if (hasTyped && correctionEnabled && !typedWordValid && words.size() > 1) {
            SuggestionResult.Suggestion first = words.get(1);
            willAutoCorrect = first.kind == SuggestionResult.Suggestion.KIND_CORRECTION
                    && first.score >= AUTO_CORRECTION_SCORE;
        }
        SuggestionResult result = new SuggestionResult(words, typedWordValid, willAutoCorrect,
                false, false, !hasTyped);
        result.sequenceNumber = sequenceNumber;
        return result;
    }

    /**
     * The words of a gesture over the keys of path, most frequent first (the first one is typed),
     * with a capital first letter when the gesture began auto-capitalized.
     */
    public SuggestionResult getGestureSuggestions(String path, boolean capitalize, int sequenceNumber) {
        ArrayList<SuggestionResult.Suggestion> words = new ArrayList<>();
        Dictionary main = dictionaries.get(Dictionary.TYPE_MAIN);
        if (main instanceof BinaryDictionary) {
            for (SuggestionResult.Suggestion found : ((BinaryDictionary) main).lookupGesture(path)) {
                if (words.size() >= MAX_SUGGESTIONS) break;
                words.add(!capitalize ? found : new SuggestionResult.Suggestion(matchCase(found.word, "A"),
                        found.score, found.kind, found.sourceDictionary, -1, -1));
            }
        }
        SuggestionResult result = new SuggestionResult(words, false, false, false, false, false);
        result.sequenceNumber = sequenceNumber;
        return result;
    }

    /** The candidate in the typed word's case: all capitals, a capital first letter, or as is. */
    private String matchCase(String candidate, String typed) {
        int first = typed.codePointAt(0);
        if (typed.length() > 1 && typed.equals(typed.toUpperCase(locale))
                && !typed.equals(typed.toLowerCase(locale))) {
            return candidate.toUpperCase(locale);
        }
        if (Character.isUpperCase(first)) {
            int length = Character.charCount(candidate.codePointAt(0));
            return candidate.substring(0, length).toUpperCase(locale) + candidate.substring(length);
        }
        return candidate;
    }

    /**
     * Writes what the user and history dictionaries learned and lets go of the dictionaries.
     */
    public void close() {
        for (Dictionary dictionary : dictionaries.values()) {
            dictionary.close();
        }
        dictionaries.clear();
    }
}
