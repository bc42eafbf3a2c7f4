package com.android.inputmethod.latin;

import com.android.inputmethod.latin.makedict.FormatSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The in-memory word table behind the Java dictionaries: words with frequencies and word pairs,
 * lookup by prefix and by an edit distance that counts neighbouring keys as small slips, and
 * writing back in FormatSpec's form.
 * <p>
 * A table that uses the forgetting curve (the user history) does not store frequencies but how
 * strongly a word was learned: each use adds one, and the strength halves every
 * {@link #HALF_LIFE_MS}. A word no dictionary knows becomes valid when it is typed again while
 * its first use is still remembered; entries that faded away are dropped.
 */
public class DictionaryWriter {
    static final long HALF_LIFE_MS = 30L * 24 * 60 * 60 * 1000;
    /** Strength a not-yet-valid word must still have when typed again to become valid. */
    private static final double VALID_AFTER_STRENGTH = 0.9;
    private static final double FORGOTTEN_STRENGTH = 0.25;
    /** The file keeps strengths in sixteenths. */
    private static final int STRENGTH_UNIT = 16;

    private static final String[] KEY_ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final float[] ROW_SHIFT = {0f, 0.5f, 1.5f};

    private static final class Word {
        String word;
        int frequency;
        double strength;
        long timestamp;
        String shortcut;
        int shortcutFrequency;
        boolean notAWord;
    }

    private static final class Pair {
        String word;
        int frequency;
        double strength;
        long timestamp;
    }

    private final TreeMap<String, Word> words = new TreeMap<>();
    private final HashMap<String, TreeMap<String, Pair>> pairs = new HashMap<>();
    private final boolean usesForgettingCurve;

    public DictionaryWriter(boolean usesForgettingCurve) {
        this.usesForgettingCurve = usesForgettingCurve;
    }

    static String key(String word) {
        return word.toLowerCase(Locale.ROOT);
    }

    public synchronized void clear() {
        words.clear();
        pairs.clear();
    }

    public synchronized boolean isEmpty() {
        return words.isEmpty();
    }

    /** Stores a word as given (a dictionary file's entry); a higher frequency wins. */
    public synchronized void setWord(String word, int frequency, int flags, long timestamp,
                                     String shortcut, int shortcutFrequency, boolean notAWord) {
        Word entry = words.get(key(word));
        if (entry == null) {
            entry = new Word();
            entry.word = word;
            entry.frequency = frequency;
            words.put(key(word), entry);
        } else {
            entry.frequency = Math.max(entry.frequency, frequency);
        }
        entry.strength = usesForgettingCurve ? (double) flags / STRENGTH_UNIT : 0;
        entry.timestamp = timestamp;
        entry.notAWord = notAWord;
        if (shortcut != null) {
            entry.shortcut = shortcut;
            entry.shortcutFrequency = shortcutFrequency;
        }
    }

    /** Stores a word pair as given; for a forgetting table the frequency is its strength. */
    public synchronized void setPair(String previous, String word, int frequency, long timestamp) {
        Pair pair = pair(previous, word);
        if (usesForgettingCurve) {
            pair.strength = (double) frequency / STRENGTH_UNIT;
        } else {
            pair.frequency = Math.max(pair.frequency, frequency);
        }
        pair.timestamp = timestamp;
    }

    /**
     * One use of a word. isValid tells whether some dictionary already knows it.
     */
    public synchronized void learnWord(String word, boolean isValid, long now) {
        Word entry = words.get(key(word));
        if (entry == null) {
            entry = new Word();
            entry.word = word;
            entry.frequency = isValid ? 0 : Dictionary.NOT_A_PROBABILITY;
            entry.strength = 1;
            words.put(key(word), entry);
        } else {
            double remembered = decayed(entry.strength, entry.timestamp, now);
            if (isValid || remembered >= VALID_AFTER_STRENGTH) entry.frequency = Math.max(0, entry.frequency);
            entry.strength = remembered + 1;
            entry.word = word;
        }
        entry.timestamp = now;
    }

    /** One use of a word right after another. */
    public synchronized void learnPair(String previous, String word, long now) {
        Pair pair = pair(previous, word);
        pair.strength = decayed(pair.strength, pair.timestamp, now) + 1;
        pair.word = word;
        pair.timestamp = now;
    }

    private Pair pair(String previous, String word) {
        TreeMap<String, Pair> next = pairs.get(key(previous));
        if (next == null) {
            next = new TreeMap<>();
            pairs.put(key(previous), next);
        }
        Pair pair = next.get(key(word));
        if (pair == null) {
            pair = new Pair();
            pair.word = word;
            next.put(key(word), pair);
        }
        return pair;
    }

    private static double decayed(double strength, long timestamp, long now) {
        if (now <= timestamp) return strength;
        return strength * Math.pow(0.5, (double) (now - timestamp) / HALF_LIFE_MS);
    }

    /** The frequency (0..255) the word is offered with, or -1 when it is not offered. */
    private int offeredFrequency(Word entry, long now) {
        if (entry.notAWord || entry.frequency < 0) return Dictionary.NOT_A_PROBABILITY;
        if (!usesForgettingCurve) return entry.frequency;
        double strength = decayed(entry.strength, entry.timestamp, now);
        if (strength < FORGOTTEN_STRENGTH) return Dictionary.NOT_A_PROBABILITY;
        return (int) Math.min(FormatSpec.MAX_FREQUENCY, 120 + 40 * strength);
    }

    private int pairFrequency(Pair pair, long now) {
        if (!usesForgettingCurve) return pair.frequency;
        double strength = decayed(pair.strength, pair.timestamp, now);
        if (strength < FORGOTTEN_STRENGTH) return Dictionary.NOT_A_PROBABILITY;
        return (int) Math.min(FormatSpec.MAX_FREQUENCY, 120 + 40 * strength);
    }

    public synchronized int getFrequency(String word) {
        if (word == null) return Dictionary.NOT_A_PROBABILITY;
        Word entry = words.get(key(word));
        return entry == null ? Dictionary.NOT_A_PROBABILITY
                : offeredFrequency(entry, System.currentTimeMillis());
    }

    public boolean isValidWord(String word) {
        return getFrequency(word) >= 0;
    }

    /**
     * Candidates for the typed word: the word itself, completions of it and words a few slips
     * away, each scored by frequency and closeness, raised when it often follows previousWord.
     * With nothing typed, the words that followed previousWord.
     */
    public synchronized ArrayList<SuggestionResult.Suggestion> getSuggestions(String typed,
            String previousWord, Dictionary source) {
        ArrayList<SuggestionResult.Suggestion> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        TreeMap<String, Pair> next = previousWord == null ? null : pairs.get(key(previousWord));
        if (typed == null || typed.isEmpty()) {
            if (next == null) return out;
            for (Pair pair : next.values()) {
                int frequency = pairFrequency(pair, now);
                Word entry = words.get(key(pair.word));
                if (frequency < 0 || (entry != null && offeredFrequency(entry, now) < 0)) continue;
                out.add(new SuggestionResult.Suggestion(entry != null ? entry.word : pair.word,
                        score(frequency, 1.0), SuggestionResult.Suggestion.KIND_PREDICTION,
                        source, -1, -1));
            }
            return out;
        }
        String lower = key(typed);
        int length = lower.length();
        int maxDistance = length >= 5 ? 2 : length >= 2 ? 1 : 0;
        for (Map.Entry<String, Word> item : words.entrySet()) {
            String candidate = item.getKey();
            Word entry = item.getValue();
            if (entry.shortcut != null && candidate.equals(lower) && entry.shortcutFrequency > 0) {
                out.add(new SuggestionResult.Suggestion(entry.shortcut,
                        score(entry.shortcutFrequency * 16, 1.0),
                        SuggestionResult.Suggestion.KIND_CORRECTION, source, -1, -1));
            }
            int frequency = offeredFrequency(entry, now);
            if (frequency < 0) continue;
            double weight;
            int kind;
            if (candidate.startsWith(lower)) {
                int extra = candidate.length() - length;
                weight = extra == 0 ? 1.0 : 0.6 * Math.pow(0.8, extra - 1);
                kind = extra == 0 ? SuggestionResult.Suggestion.KIND_CORRECTION
                        : SuggestionResult.Suggestion.KIND_COMPLETION;
            } else {
                if (maxDistance == 0 || Math.abs(candidate.length() - length) > maxDistance) continue;
                double distance = distance(lower, candidate, maxDistance);
                if (distance > maxDistance) continue;
                weight = Math.pow(0.3, distance);
                kind = SuggestionResult.Suggestion.KIND_CORRECTION;
            }
            if (next != null) {
                Pair pair = next.get(candidate);
                if (pair != null && pairFrequency(pair, now) > 0) {
                    weight *= 1 + 2.0 * pairFrequency(pair, now) / FormatSpec.MAX_FREQUENCY;
                }
            }
            out.add(new SuggestionResult.Suggestion(entry.word, score(frequency, weight), kind,
                    source, -1, -1));
        }
        return out;
    }

    /**
     * Words a gesture over the keys of path may mean: those starting at its first key, ending at
     * its last and with their letters in order along it, scored by frequency.
     */
    public synchronized ArrayList<SuggestionResult.Suggestion> getGestureSuggestions(String path,
            Dictionary source) {
        ArrayList<SuggestionResult.Suggestion> out = new ArrayList<>();
        if (path.length() < 2) return out;
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Word> item : words.entrySet()) {
            String candidate = item.getKey();
            int frequency = offeredFrequency(item.getValue(), now);
            if (frequency < 0 || candidate.length() < 2 || candidate.charAt(0) != path.charAt(0)
                    || candidate.charAt(candidate.length() - 1) != path.charAt(path.length() - 1)) {
                continue;
            }
            int at = 0;
            for (int i = 0; i < candidate.length() && at >= 0; i++) {
                at = path.indexOf(candidate.charAt(i), at);
            }
            if (at < 0) continue;
            out.add(new SuggestionResult.Suggestion(item.getValue().word, score(frequency, 1.0),
                    SuggestionResult.Suggestion.KIND_CORRECTION, source, -1, -1));
        }
        return out;
    }

    /** Scores are frequency × closeness in millionths; 1.0 closeness of frequency 255 is 1,000,000. */
    static int score(int frequency, double weight) {
        return (int) Math.round((frequency + 1) / 256.0 * weight * 1000000);
    }

    /**
     * Damerau-Levenshtein distance where a neighbouring key costs half, a swap of two letters
     * three quarters and a doubled letter half. Stops early above limit.
     */
    static double distance(String a, String b, int limit) {
        int n = a.length();
        int m = b.length();
        double[][] d = new double[n + 1][m + 1];
        for (int i = 0; i <= n; i++) d[i][0] = i;
        for (int j = 0; j <= m; j++) d[0][j] = j;
        for (int i = 1; i <= n; i++) {
            double rowMin = Double.MAX_VALUE;
            char ca = a.charAt(i - 1);
            for (int j = 1; j <= m; j++) {
                char cb = b.charAt(j - 1);
                double substitute = ca == cb ? 0 : (isNearKey(ca, cb) ? 0.5 : 1);
                double delete = (i > 1 && a.charAt(i - 2) == ca) ? 0.5 : 1;
                double insert = (j > 1 && b.charAt(j - 2) == cb) ? 0.5 : 1;
                double value = Math.min(d[i - 1][j - 1] + substitute,
                        Math.min(d[i - 1][j] + delete, d[i][j - 1] + insert));
                if (i > 1 && j > 1 && ca == b.charAt(j - 2) && a.charAt(i - 2) == cb) {
                    value = Math.min(value, d[i - 2][j - 2] + 0.75);
                }
                d[i][j] = value;
                rowMin = Math.min(rowMin, value);
            }
            if (rowMin > limit) return rowMin;
        }
        return d[n][m];
    }

    static boolean isNearKey(char a, char b) {
        float[] pa = keyPosition(a);
        float[] pb = keyPosition(b);
        if (pa == null || pb == null) return false;
        return Math.abs(pa[1] - pb[1]) <= 1 && Math.abs(pa[0] - pb[0]) <= 1.01f;
    }

    private static float[] keyPosition(char c) {
        for (int row = 0; row < KEY_ROWS.length; row++) {
            int col = KEY_ROWS[row].indexOf(c);
            if (col >= 0) return new float[]{col + ROW_SHIFT[row], row};
        }
        return null;
    }

    /**
     * Writes the table with the header attributes in FormatSpec's form. Forgotten entries of a
     * forgetting table are left out.
     */
    public synchronized void write(File file, Map<String, String> header) throws IOException {
        long now = System.currentTimeMillis();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8);
        try {
            if (header != null) {
                for (Map.Entry<String, String> attribute : header.entrySet()) {
                    writer.write("#" + attribute.getKey() + "=" + attribute.getValue() + "\n");
                }
            }
            TreeMap<String, Word> heads = new TreeMap<>(words);
            for (String previous : pairs.keySet()) {
                if (heads.containsKey(previous)) continue;
                // A word seen only before others is kept as an entry that is not offered.
                Word placeholder = new Word();
                placeholder.word = previous;
                placeholder.frequency = Dictionary.NOT_A_PROBABILITY;
                placeholder.timestamp = now;
                placeholder.strength = FORGOTTEN_STRENGTH;
                heads.put(previous, placeholder);
            }
            for (Map.Entry<String, Word> item : heads.entrySet()) {
                Word entry = item.getValue();
                TreeMap<String, Pair> next = pairs.get(item.getKey());
                int flags = 0;
                if (usesForgettingCurve) {
                    double strength = decayed(entry.strength, entry.timestamp, now);
                    if (strength < FORGOTTEN_STRENGTH && next == null) continue;
                    flags = (int) (strength * STRENGTH_UNIT);
                }
                writer.write("word=" + entry.word + ",f=" + entry.frequency
                        + (usesForgettingCurve ? ",flags=" + flags : "")
                        + (entry.notAWord ? ",not_a_word=true" : "") + "\n");
                if (entry.shortcut != null) {
                    writer.write("  shortcut=" + entry.shortcut + ",f=" + entry.shortcutFrequency + "\n");
                }
                if (next == null) continue;
                for (Pair pair : next.values()) {
                    int frequency = pair.frequency;
                    if (usesForgettingCurve) {
                        double strength = decayed(pair.strength, pair.timestamp, now);
                        if (strength < FORGOTTEN_STRENGTH) continue;
                        frequency = (int) (strength * STRENGTH_UNIT);
                    }
                    writer.write("  bigram=" + pair.word + ",f=" + frequency + "\n");
                }
            }
        } finally {
            writer.close();
        }
        if (!temp.renameTo(file)) {
            file.delete();
            if (!temp.renameTo(file)) throw new IOException("Cannot replace " + file);
        }
    }
}
