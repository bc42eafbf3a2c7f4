package com.bralerix.inputmethod.keyboard.emoji.search;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds emoji by words. The emoji and their names come from the asset emoji_keywords.txt, one
 * "emoji TAB name" a line, read once by init. An emoji matches when every word of the query
 * starts a word of its name; emoji whose name has a query word whole come first.
 */
public class EmojiSearcher {
    private static final String KEYWORDS_ASSET = "emoji_keywords.txt";
    private static final int MAX_RESULTS = 60;
    private static EmojiSearcher instance;

    private final List<String> emojis = new ArrayList<>();
    private final List<String[]> names = new ArrayList<>();
    private boolean initialized;

    public static synchronized EmojiSearcher getInstance() {
        if (instance == null) {
            instance = new EmojiSearcher();
        }
        return instance;
    }

    /** Reads the keyword list; later calls do nothing. */
    public synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(KEYWORDS_ASSET), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    emojis.add(line.substring(0, tab));
                    names.add(line.substring(tab + 1).toLowerCase(Locale.ENGLISH).split("[ \\-]+"));
                }
            }
            initialized = true;
        } catch (IOException e) {
            LogUtils.logException(e);
        }
    }

    /** The emoji for the query, best first; empty for a blank query or before init. */
    public synchronized List<String> search(String query) {
        List<String> exact = new ArrayList<>();
        List<String> prefix = new ArrayList<>();
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            return exact;
        }
        String[] words = query.trim().toLowerCase(Locale.ENGLISH).split("\\s+");
        for (int i = 0; i < emojis.size() && exact.size() + prefix.size() < MAX_RESULTS; i++) {
            boolean all = true;
            boolean whole = false;
            for (String word : words) {
                int match = matchWord(names.get(i), word);
                if (match == 0) {
                    all = false;
                    break;
                }
                whole |= match == 2;
            }
            if (all) {
                (whole ? exact : prefix).add(emojis.get(i));
            }
        }
        exact.addAll(prefix);
        return exact;
    }

    /** 2 when a name word equals word, 1 when one starts with it, 0 otherwise. */
    private static int matchWord(String[] nameWords, String word) {
        int best = 0;
        for (String nameWord : nameWords) {
            if (nameWord.equals(word)) {
                return 2;
            }
            if (nameWord.startsWith(word)) {
                best = 1;
            }
        }
        return best;
    }
}
