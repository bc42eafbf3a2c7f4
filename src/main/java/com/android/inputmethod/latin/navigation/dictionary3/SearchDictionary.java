/*
 * Wraps a binary dictionary file found for a locale and uses it only to confirm whole-word matches
 * for a search query, not to offer general typing suggestions. The constructor finds the file and
 * opens it, then stores the file name in the shared static NavigationManager.searchDictName and
 * logs whether it became ready. suggestWords checks readiness and then hands off to
 * suggestExactWord, which returns either an empty list or a single candidate. close releases the
 * wrapped dictionary before the base class.
 */
package com.android.inputmethod.latin.navigation.dictionary3;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.BinaryDictionary;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.DictionaryFile;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.navigation.NavigationManager;
import com.android.inputmethod.latin.navigation.dictionary2.DictFileLocator;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SearchDictionary extends Dictionary {

    /**
     * Stays null when no dictionary file is found for the locale; isReady, suggestWords and close
     * all allow for that.
     */
    protected BinaryDictionary dictionary;

    public SearchDictionary(Context context, Locale locale, String dictName) {
        super(dictName);

        DictionaryFile foundDict = DictFileLocator.findDictionary(context, 0, 6, locale);
        if (foundDict != null) {
            dictionary = new BinaryDictionary(
                    foundDict.path,
                    foundDict.startOffset,
                    foundDict.length,
                    false,
                    locale,
                    dictName);

            File dictFile = new File(foundDict.path);
            // Only a found file updates the shared static, so after a failed lookup the logged
            // dict_name is whatever an earlier instance stored, or null.
            NavigationManager.searchDictName = dictFile.getName();
        }

        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("dict_name", NavigationManager.searchDictName);
        // False when no file was found or when the wrapped dictionary did not load.
        extra.putExtra("init_success", String.valueOf(isReady()));
        StatsReporter.logEvent(IMEApplication.getAppContext(),"keyboard_browser_search", "search_dict_init", "item", extra);
    }

    public static SearchDictionary create(Context context, Locale locale) {
        return new SearchDictionary(context, locale, "search_dict");
    }

    @Override
    public ArrayList<SuggestionResult.Suggestion> getSuggestions(WordComposer codes, String prevWordForBigram, ProximityInfo proximityInfo, boolean blockOffensiveWords, int[] additionalFeaturesOptions) {
        return null;
    }

    /**
     * Never returns null: when the dictionary is not ready, the caller gets the empty list. This
     * check also keeps suggestExactWord from using a null dictionary.
     */
    public ArrayList<SuggestionResult.Suggestion> suggestWords(String query, ProximityInfo proximityInfo, int[] additionalFeaturesOptions, int sessionId) {
        ArrayList<SuggestionResult.Suggestion> ret = CollectionUtils.newArrayList();
        if (isReady()) {
            return suggestExactWord(query, proximityInfo, additionalFeaturesOptions, sessionId);
        }
        return ret;
    }

    @Override
    public boolean isValidWord(String word) {
        return false;
    }

    public boolean isReady() {
        return dictionary != null && dictionary.isReady();

    }

    // Returns only the first candidate that equals the query, ignoring case.
    public ArrayList<SuggestionResult.Suggestion> suggestExactWord(String query,
                                                                   ProximityInfo proximityInfo,
                                                                   int[] additionalFeaturesOptions,
                                                                   int sessionId) {
        ArrayList<SuggestionResult.Suggestion> results = CollectionUtils.newArrayList();
        // A null or empty query returns an empty list without asking the dictionary.
        if (!TextUtils.isEmpty(query)) {
            ArrayList<SuggestionResult.Suggestion> candidates =
                    dictionary.getWords(query, proximityInfo, additionalFeaturesOptions, sessionId);
            // A null candidate list is treated the same as no match.
            if(candidates != null) {
                // Candidate order decides the result: for query "Paris" and candidates ["parish",
                // "paris", "PARIS"], "parish" fails equalsIgnoreCase, "paris" is returned, and the
                // loop stops there.
                for (SuggestionResult.Suggestion oneCandidate : candidates) {
                    if (oneCandidate.word.equalsIgnoreCase(query)) {
                        results.clear();
                        results.add(oneCandidate);
                        break;
                    }
                }
            }
        }
        return results;
    }

    @Override
    public void close() {
        // Null when construction found no file, so only an opened dictionary is closed.
        if (dictionary != null) {
            dictionary.close();
        }
        super.close();
    }

}
