/*
 * Drives a DictionaryFacilitator built for a locale against Robolectric's application and checks
 * what getSuggestions returns: the typed word first, completions and capitalised forms, whether
 * auto-correction is planned, and next-word predictions. Other tests reach single dictionaries
 * through getDictionary by name and add words to the history or user dictionary. They then check
 * that lookups change and that the dictionary files appear in the app's files directory. setUp
 * gives each test a fresh US facilitator, and the history test builds its own for the UK locale.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.inputmethod.latin.userdict.UserHistoryDictionary;
import com.android.inputmethod.latin.userdict.UserHistoryDictionaryPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Suggestions, auto-correction and learning of the English dictionaries shipped in assets. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryFacilitatorTest {
    private Context context;
    private DictionaryFacilitator dictionaries;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Rebuilt before every test method, so a word added through one test's facilitator object
        // is not reached through the next test's field.
        dictionaries = new DictionaryFacilitator(context, Locale.US);
    }

    /**
     * Copies the result's words in index order so that contains checks look across every position;
     * in these tests index 0 holds the word as typed.
     */
    private static List<String> words(SuggestionResult result) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) words.add(result.getWord(i));
        return words;
    }

    @Test
    public void prefixGivesCompletionsAfterTheTypedWord() {
        // null means no previous word, true turns correction on, and the last argument comes back
        // as sequenceNumber, which is why 7 is checked on the next line.
        SuggestionResult result = dictionaries.getSuggestions("hel", null, true, 7);
        assertEquals(7, result.sequenceNumber);
        assertEquals("hel", result.getWord(0));
        assertTrue(words(result).contains("help"));
        assertTrue(words(result).contains("hello"));
        assertFalse(result.willAutoCorrect);
        // A capitalised prefix gives capitalised completions: with "Hel" typed, index 1 holds
        // "Help", since index 0 is the typed word.
        assertEquals("Help", dictionaries.getSuggestions("Hel", null, true, 0).getWord(1));
    }

    @Test
    public void misspeltWordIsAutoCorrectedOnlyWhenCorrectionIsOn() {
        SuggestionResult result = dictionaries.getSuggestions("teh", null, true, 1);
        // A misspelling close to a dictionary word plans a correction, and the replacement sits at
        // index 1, right after the typed word.
        assertTrue(result.willAutoCorrect);
        assertEquals("the", result.getWord(1));
        assertFalse(dictionaries.getSuggestions("teh", null, false, 1).willAutoCorrect);
        // A word found in the dictionary is marked valid and left alone even with correction on.
        SuggestionResult valid = dictionaries.getSuggestions("the", null, true, 1);
        assertTrue(valid.typedWordValid);
        assertFalse(valid.willAutoCorrect);
        // A string with no near entry is not auto-corrected either.
        assertFalse(dictionaries.getSuggestions("qzxj", null, true, 1).willAutoCorrect);
    }

    @Test
    public void nextWordPredictionFollowsThePreviousWord() {
        // An empty typed word with a previous word asks for a prediction rather than a completion,
        // and isPrediction flags it.
        SuggestionResult result = dictionaries.getSuggestions("", "thank", true, 1);
        assertTrue(result.isPrediction);
        assertEquals("you", result.getWord(0));
    }

    @Test
    public void unknownWordTypedTwiceIsLearnedAndWrittenToTheHistoryFile() throws Exception {
        // A locale of its own: the history pool outlives one test's application.
        dictionaries = new DictionaryFacilitator(context, Locale.UK);
        UserHistoryDictionary history = (UserHistoryDictionary) dictionaries.getDictionary("history");
        // The unknown word is added twice, after two different previous words; after the first add
        // its prefix does not yet offer it, and after the second it does.
        history.addWord("hello", "zorblax", false);
        assertFalse(words(dictionaries.getSuggestions("zorb", null, true, 1)).contains("zorblax"));
        history.addWord("the", "zorblax", false);
        assertTrue(words(dictionaries.getSuggestions("zorb", null, true, 1)).contains("zorblax"));
        // Once learned, the word typed in full is not corrected away.
        assertFalse(dictionaries.getSuggestions("zorblax", null, true, 1).willAutoCorrect);

        dictionaries.close();
        // The file is read only after close. Its name is the dictionary name plus the locale's
        // en_GB form, and the saved text holds the word with f=0 and a bigram entry for it.
        File file = new File(context.getFilesDir(), "UserHistoryDictionary.en_GB.dict");
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("word=zorblax,f=0"));
        assertTrue(saved, saved.contains("bigram=zorblax"));

        // Loaded again from the file, the word is still offered.
        UserHistoryDictionaryPool.reloadAll();
        // A new facilitator for the same locale, built after the pool reload, still offers the
        // word for its prefix.
        DictionaryFacilitator next = new DictionaryFacilitator(context, Locale.UK);
        assertTrue(words(next.getSuggestions("zorb", null, true, 1)).contains("zorblax"));
    }

    @Test
    public void wordAddedToTheUserDictionaryIsNoLongerUnknown() {
        UserBinaryDictionary user = (UserBinaryDictionary) dictionaries.getDictionary("user");
        // The user dictionary is on, so words added to it count in validity checks.
        assertTrue(user.isEnabled());
        // Before the add, the made-up word is not valid. After it, its all-lower-case spelling
        // passes with the same flag, so the lookup does not need the case the word was added with.
        assertFalse(com.android.inputmethod.latin.utils.AutoCorrectionUtils.isValidWord(dictionaries, "Bralerix", true));
        user.addWordToUserDictionary("Bralerix");
        assertTrue(com.android.inputmethod.latin.utils.AutoCorrectionUtils.isValidWord(dictionaries, "bralerix", true));
        // Adding the word creates the user dictionary's en_US file in the app's files directory.
        assertTrue(new File(context.getFilesDir(), "UserBinaryDictionary.en_US.dict").isFile());
    }
}
