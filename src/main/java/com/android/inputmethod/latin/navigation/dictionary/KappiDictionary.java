/*
 * Loads a phrase dictionary from a located file while it is being built, then matches whole
 * phrases against it. Loading fills state through DictionaryLoader, copies the file name into
 * NavigationManager and logs whether it worked. Each lookup first checks isLoaded, strips the
 * words found in the loaded word set, and then either accepts the stripped phrase outright or asks
 * the phrase dictionary for an exact match.
 */
package com.android.inputmethod.latin.navigation.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestionResult.Suggestion;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.navigation.NavigationManager;
import com.android.inputmethod.latin.navigation.loader.DictionaryLoader;
import com.android.inputmethod.latin.navigation.dictionary2.DictFileLocator;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KappiDictionary extends Dictionary {
    /**
     * Stays null when the file is missing or loading fails, so every use goes through isLoaded
     * first.
     */
    protected DictionaryData state;

    public static KappiDictionary create(Context context, Locale locale) {
        return new KappiDictionary(context, locale, "kappi");
    }

    @Override
    public boolean isValidWord(String word) {
        // Word-level queries are not answered here; phrase matching goes through
        // lookupSuggestions.
        return false;
    }

    public boolean isLoaded() {
        return this.state != null && this.state.isUsable();
    }

    @Override
    public ArrayList<Suggestion> getSuggestions(WordComposer codes, String prevWord, ProximityInfo proximityInfo, boolean isPredictionOnly, int[] prevWordCodePointArray) {
        return null;
    }

    public ArrayList<Suggestion> lookupSuggestions(String phrase, ProximityInfo proximityInfo, int[] nextLetters, int nextLettersLength) {
        ArrayList<Suggestion> suggestions = CollectionUtils.newArrayList();
        // The result is an empty list, never null, when nothing is loaded or the phrase is empty.
        if (isLoaded() && !TextUtils.isEmpty(phrase)) {
            String phraseMinusTypedWord = removeStopWords(phrase);
            // A complete phrase is returned as is with the highest possible score, and the
            // dictionary lookup is skipped.
            if (isPhraseComplete(phrase, phraseMinusTypedWord)) {
                suggestions.add(new Suggestion(phraseMinusTypedWord, Integer.MAX_VALUE, 0, this, -1, -1));
            } else {
                List<Suggestion> suggestionForPhrase = this.state.dictionary.getPhraseSuggestions(phraseMinusTypedWord, proximityInfo, nextLetters, nextLettersLength);
                if (suggestionForPhrase != null) {
                    for (Suggestion suggestion : suggestionForPhrase) {
                        // Only a case-insensitive exact match of the stripped phrase is kept, so
                        // the result holds at most one suggestion.
                        if (suggestion.word.equalsIgnoreCase(phraseMinusTypedWord)) {
                            suggestions.clear();
                            suggestions.add(suggestion);
                            break;
                        }
                    }
                }
            }
        }
        return suggestions;
    }

    // A phrase counts as complete once it has more than four words and ends with a space.
    protected boolean isPhraseComplete(String phrase, String phraseMinusTypedWord) {
        // Words are counted after stop-word removal. If "the" is in the word set, "go to the big
        // red house " strips to five words and ends with a space, so it is complete.
        if (!(TextUtils.isEmpty(phrase) || TextUtils.isEmpty(phraseMinusTypedWord) || phraseMinusTypedWord.split(" ").length <= 4)) {
            if (phrase.charAt(phrase.length() - 1) == ' ') {
                return true;
            }
        }
        return false;
    }

    public String removeStopWords(String phrase) {
        // A null or empty phrase is returned unchanged. Otherwise state must already be loaded,
        // which lookupSuggestions ensures through isLoaded.
        if (!TextUtils.isEmpty(phrase)) {
            // Splits on single spaces, drops empty pieces and words in the set, and rejoins the
            // rest. With "the" in the set, "the red car" becomes "red car", and the final word
            // gets no trailing space.
            String[] phraseArray = phrase.split(" ");
            int i = 0;
            int phraseLength = 0;
            StringBuilder stringBuilder = new StringBuilder();
            for (String word : phraseArray) {
                if (!(TextUtils.isEmpty(word) || this.state.words.contains(word))) {
                    stringBuilder.append(word);
                    if (i != phraseArray.length - 1) {
                        stringBuilder.append(" ");
                    }
                }
                phraseLength++;
                i = phraseLength;
            }
            phrase = stringBuilder.toString();
        }
        return phrase;
    }

    protected void updateDictionaryName() {
        if (!(this.state == null || this.state.file == null)) {
            // Publishes the loaded file's name through a static field on NavigationManager.
            NavigationManager.kappiDictName = this.state.file.getName();
        }
    }

    protected void loadDictionary(Context context, Locale locale) {
        // A missing file leaves state null, but the init event below is still logged.
        File dictFile = DictFileLocator.getDictFile(context, 6, 0, locale);
        if (FileUtils.exists(dictFile)) {
            try {
                this.state = DictionaryLoader.load(dictFile, locale);
            } catch (Exception e) {
                // a failed load leaves the dictionary unloaded
            }
        }
        updateDictionaryName();
        Analytics.Extra extra = Analytics.newExtra();
        // dict_name is empty when no file was located, and init_success records whether loading
        // produced a usable dictionary.
        extra.putExtra("dict_name", dictFile == null ? "" : dictFile.getName());
        extra.putExtra("init_success", String.valueOf(isLoaded()));
        StatsReporter.logEvent(context, "keyboard_kappi", "dict_init", "item", extra);
    }

    public KappiDictionary(Context context, Locale locale, String name) {
        super(name);
        loadDictionary(context, locale);
        updateDictionaryName();
    }
}
