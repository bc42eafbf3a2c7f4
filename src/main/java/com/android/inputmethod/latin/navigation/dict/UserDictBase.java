package com.android.inputmethod.latin.navigation.dict;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.WordComposer;
import com.bralerix.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Addresses the user added to the navigation dictionaries, kept in a file of one address a line.
 * It only tells which words are the user's (isValidWord); it suggests nothing itself.
 */
public abstract class UserDictBase extends Dictionary {
    protected final Set<String> words = new LinkedHashSet<>();
    protected File file;
    private boolean changed;

    public UserDictBase(String dictType) {
        super(dictType);
    }

    /** The file the words are kept in. */
    protected abstract File getFile(Context context);

    /** Reads the saved words. */
    public synchronized void init(Context context) {
        file = getFile(context);
        words.clear();
        if (!FileUtils.exists(file)) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line.trim())) {
                    words.add(line.trim());
                }
            }
        } catch (IOException e) {
            words.clear();
        } finally {
            FileUtils.closeAll(reader);
        }
    }

    public synchronized void addWord(String word) {
        if (!TextUtils.isEmpty(word) && words.add(word.trim().toLowerCase(Locale.ROOT))) {
            changed = true;
        }
    }

    /** Writes the words when they changed since the last save. */
    public synchronized void save() {
        if (!changed || file == null) {
            return;
        }
        Writer writer = null;
        try {
            FileUtils.ensureDir(file.getParentFile());
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            for (String word : words) {
                writer.write(word + "\n");
            }
            changed = false;
        } catch (IOException e) {
            // kept in memory; written again on the next save
        } finally {
            FileUtils.closeAll(writer);
        }
    }

    @Override
    public synchronized boolean isValidWord(String word) {
        return word != null && words.contains(word.toLowerCase(Locale.ROOT));
    }

    @Override
    public java.util.ArrayList<SuggestionResult.Suggestion> getSuggestions(WordComposer composer,
            String prevWord, ProximityInfo proximityInfo, boolean blockOffensiveWords,
            int[] additionalFeatures) {
        return new java.util.ArrayList<>();
    }
}
