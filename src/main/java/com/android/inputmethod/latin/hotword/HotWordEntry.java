package com.android.inputmethod.latin.hotword;

/**
 * One "u>" line of a hot-word file: a word, a shortcut offered for it and their frequencies.
 */
public class HotWordEntry {
    public String word;
    public String shortcut;
    public int frequency;
    public int shortcutFrequency;
    public boolean notAWord;

    public HotWordEntry(String word, String shortcut, int frequency, int shortcutFrequency,
                        boolean notAWord) {
        this.word = word;
        this.shortcut = shortcut;
        this.frequency = frequency;
        this.shortcutFrequency = shortcutFrequency;
        this.notAWord = notAWord;
    }
}
