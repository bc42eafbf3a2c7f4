package com.android.inputmethod.latin.hotword;

/**
 * One "b>" line of a hot-word file: a word that follows another, with its frequency and time.
 */
public class BigramEntry {
    public String firstWord;
    public String secondWord;
    public int frequency;
    public long time;

    public BigramEntry(String firstWord, String secondWord, int frequency, long time) {
        this.firstWord = firstWord;
        this.secondWord = secondWord;
        this.frequency = frequency;
        this.time = time;
    }
}
