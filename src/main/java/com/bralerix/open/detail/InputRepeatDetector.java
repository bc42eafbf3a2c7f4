/*
 * Tracks inputs against a set of recorded values to spot repeats, and separately counts inputs
 * that look like image file names. Callers register values with recordInput and pass each new
 * input to isSpamming, which advances the repeat counts. takeRepeatSnapshot then reports a
 * recorded value whose count has passed 1, returning every recorded value and the time since the
 * first recording, and clears the tracker. The image counter only returns to zero through
 * resetImageCount.
 */
package com.bralerix.open.detail;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class InputRepeatDetector {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif"};
    /**
     * Every path leaves at most one count above zero: a match sets one entry to 1 and the rest to
     * 0, and only that positive entry is later raised.
     */
    private Map<String, Integer> inputCounts;
    /**
     * Millis of the first recordInput since the last clear; 0 means no timer is running.
     */
    private long firstInputTime;
    private int imageInputCount = 0;

    InputRepeatDetector() {
        inputCounts = new HashMap<>();
        resetImageCount();
    }

    private void clearCounts() {
        firstInputTime = 0;
        inputCounts.clear();
    }

    /**
     * Example: with {a:0, b:0}, input a gives {a:1, b:0}, and each later input matching no key
     * raises a to 2, 3 and so on. An unmatched input while no count is positive clears the whole
     * map, including recorded values.
     */
    private void updateCounts(String value) {
        try {
            String old = null;
            Set<String> keys = inputCounts.keySet();
            for (String key : keys) {
                if (TextUtils.equals(key, value)) {
                    old = key;
                    break;
                }
            }
            if (old != null) {
                Set<String> keySet = inputCounts.keySet();
                for (String key : keySet) {
                    if (TextUtils.equals(key, old)) {
                        inputCounts.put(key, 1);
                    } else {
                        inputCounts.put(key, 0);
                    }
                }
            } else {
                String lastKey = null;
                Set<String> keySet = inputCounts.keySet();
                for (String key : keySet) {
                    // Only one count can be positive, so HashMap iteration order cannot change
                    // which key is picked.
                    if (inputCounts.get(key) > 0) {
                        lastKey = key;
                        break;
                    }
                }
                if (lastKey == null) {
                    // Reset all
                    clearCounts();
                } else {
                    int count = inputCounts.get(lastKey);
                    inputCounts.put(lastKey, count + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the value for an image file extension.
     * <ul>
     * <li>jpg, png, gif, jpeg</li>
     * </ul>
     * @param value raw input
     * @return true if found any
     */
    private boolean containsImageExtension(String value) {
        boolean contains = false;
        for (String ext : IMAGE_EXTENSIONS) {
            // This is a case-sensitive substring test, so "a.png?x=1" matches but "A.PNG" does
            // not.
            if (value.contains(ext)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public void resetImageCount() {
        imageInputCount = 0;
    }

    /**
     * Re-recording a value drops its count back to 0.
     */
    void recordInput(String value) {
        inputCounts.put(value, 0);
        if (firstInputTime == 0) {
            firstInputTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns a snapshot only when the input is recorded with a count above 1, and then clears all
     * state. A recorded input at 0 or 1 is reset to 0 instead. In every other case, null is
     * returned.
     */
    RepeatSnapshot takeRepeatSnapshot(String input) {
        try {
            boolean found = false;
            Set<String> keys = inputCounts.keySet();
            for (String key : keys) {
                if (TextUtils.equals(input, key)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                if (inputCounts.get(input) > 1) {
                    RepeatSnapshot snapshot;
                    List<String> words = new ArrayList<>();
                    Set<String> keySet = inputCounts.keySet();
                    for (String key : keySet) {
                        words.add(key);
                    }
                    long elapsed = System.currentTimeMillis() - firstInputTime;
                    snapshot = new RepeatSnapshot(words, elapsed);
                    // Reset
                    clearCounts();
                    return snapshot;
                } else {
                    inputCounts.put(input, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty input is neither counted nor flagged. From the fourth image-like input onward,
     * every non-empty input returns true until resetImageCount runs.
     */
    boolean isSpamming(String value) {
        boolean spamming = false;
        if (!TextUtils.isEmpty(value)) {
            updateCounts(value);
            if (containsImageExtension(value)) {
                imageInputCount++;
            }
            if (imageInputCount > 3) {
                spamming = true;
            }
        }
        return spamming;
    }

    /**
     * All words share one elapsed time: elapsedFor returns it for a listed word and -1 for any
     * other word.
     */
    class RepeatSnapshot {
        private List<String> words;
        private long elapsedMillis;

        RepeatSnapshot(List<String> words, long elapsedMillis) {
            this.words = words;
            this.elapsedMillis = elapsedMillis;
        }

        long elapsedFor(String word) {
            for (String w : words) {
                if (TextUtils.equals(w, word)) {
                    return elapsedMillis;
                }
            }
            return -1;
        }
    }
}
