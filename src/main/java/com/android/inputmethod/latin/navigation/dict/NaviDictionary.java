/*
 * Loads a navigation dictionary from a file and answers domain lookups with it. Construction
 * locates the file, parses its index into a DictionaryInfo, and opens the word segment that index
 * describes as a binary dictionary. Both steps must succeed for isReady to be true. A query runs
 * the typed text through the binary dictionary, reads the words it returns as numeric domain ids,
 * and asks the index for the domains that match. Those domains become suggestions scored by their
 * frequency. Subclasses change only the file location, the published name and the type string.
 */
package com.android.inputmethod.latin.navigation.dict;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.BinaryDictionaryFile;
import com.android.inputmethod.latin.DictionaryWrapper;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.navigation.NavigationItem;
import com.android.inputmethod.latin.navigation.NavigationManager;
import com.android.inputmethod.latin.navigation.dictionary2.DictFileLocator;
import com.android.inputmethod.latin.navigation.dictionary2.DictionaryInfo;
import com.android.inputmethod.latin.navigation.dictionary2.DictionaryLoader;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.app.NavigationConfig;
import com.bralerix.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NaviDictionary extends com.android.inputmethod.latin.navigation.dict.NavigationDictBase {
    /**
     * Parsed index of the file. It resolves domain ids and holds the top-domain state that
     * recordSelection updates.
     */
    protected DictionaryInfo navigationDict;
    /**
     * Native dictionary over the word segment only. It is null when the file, the index or the
     * segment failed to load, or after close.
     */
    protected DictionaryWrapper binaryDictionary;
    protected File dictFile;

    public NaviDictionary(Context context, Locale locale, String dictType
            , NavigationConfig navigationConfig, NavigationUsageStore usageStore) {
        super(dictType);
        // the interned string literal serves as a lock shared by all instances
        synchronized ("navigationLock") {
            // getDictFile can be overridden and is called here inside the constructor, so an
            // override sees its subclass's own fields still unset.
            dictFile = getDictFile(context, locale);
            if (FileUtils.exists(dictFile)) {
                navigationDict = DictionaryLoader.load(dictFile, navigationConfig, usageStore);
                if(navigationDict != null) {
                    // Only the part of the file at the offset and length reported by the index is
                    // opened.
                    BinaryDictionaryFile dict = BinaryDictionaryFile.open(dictFile.getAbsolutePath(), navigationDict.wordSegmentOffset, navigationDict.wordSegmentLength);
                    if (dict != null) {
                        binaryDictionary = new DictionaryWrapper(dict.address, dict.size, dict.fd, false, locale, dictType);
                    }
                }
            }
        }
        // Runs whether loading succeeded or not, so the init event records failures as well,
        // through the overridable getDictName.
        reportInit();
    }

    public static NaviDictionary create(Context context, Locale locale, NavigationConfig navigationConfig, NavigationUsageStore usageStore) {
        return new NaviDictionary(context, locale, "navi_dict", navigationConfig, usageStore);
    }

    /**
     * The binary dictionary returns domain ids as its word text. Entries scoring zero or less are
     * dropped. A word that is not a decimal number in short range makes Short.valueOf throw
     * NumberFormatException.
     */
    private List<Short> toShortIds(List<SuggestionResult.Suggestion> suggestions) {
        List<Short> ids = new ArrayList<>();
        for (int i = 0; i < suggestions.size(); i++) {
            SuggestionResult.Suggestion suggestion = suggestions.get(i);
            if (suggestion.score <= 0) {
                continue;
            }
            ids.add(Short.valueOf(suggestion.word));
        }
        return ids;
    }

    /**
     * Locates the file for this locale through DictFileLocator.
     */
    protected File getDictFile(Context context, Locale locale) {
        return DictFileLocator.getDictFile(context, 4, 0, locale);
    }

    /**
     * Also stores the file name in NavigationManager.onlineDictName. The result is empty when no
     * file was located.
     */
    protected String getDictName() {
        String name = "";
        if (dictFile != null) {
            NavigationManager.onlineDictName = dictFile.getName();
            name = NavigationManager.onlineDictName;
        }
        return name;
    }

    /**
     * Returns an empty list when the dictionary is not fully loaded. Otherwise a miss on the whole
     * input is retried with shorter domain suffixes.
     */
    public ArrayList<SuggestionResult.Suggestion> querySuggestions(String inputString, boolean blockOffensiveWords, boolean isFullMatch, ProximityInfo proximityInfo, int[] additionalFeatures, int prevWordCount) {
        ArrayList<SuggestionResult.Suggestion> result = CollectionUtils.newArrayList();
        if (!isReady()) {
            return result;
        }
        result = queryBinaryDict(inputString, blockOffensiveWords, isFullMatch, proximityInfo, additionalFeatures, prevWordCount);

        // on a miss, retry with the last two labels, then with the last label only
        if(result.isEmpty() && !TextUtils.isEmpty(inputString)) {
            // Retry example: "m.news.example.org" first tries "example.org", then "org". For
            // "example.org" the two-label step is skipped because there are only two parts, and
            // just "org" is tried. Input with no dot gets no retry.
            String[] parts = inputString.split("\\.");
            if (parts.length > 1) {
                String domain = "";
                if (parts.length > 2) {
                    domain = parts[parts.length - 2] + "." + parts[parts.length - 1];
                }
                if (!TextUtils.isEmpty(domain)) {
                    result = queryBinaryDict(domain, blockOffensiveWords, isFullMatch, proximityInfo, additionalFeatures, prevWordCount);
                }

                if (result.isEmpty()) {
                    String lastPart = parts[parts.length - 1];
                    if (!TextUtils.isEmpty(lastPart)) {
                        result = queryBinaryDict(lastPart, blockOffensiveWords, isFullMatch, proximityInfo, additionalFeatures, prevWordCount);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Score is the domain frequency and kind comes from the index, so a score sort ranks domains
     * by frequency. key_id carries the domain id.
     */
    public ArrayList<SuggestionResult.Suggestion> toSuggestions(List<DictionaryInfo.Domain> topDomains) {
        ArrayList<SuggestionResult.Suggestion> result = CollectionUtils.newArrayList();
        for (DictionaryInfo.Domain d : topDomains) {
            SuggestionResult.Suggestion suggestion = new SuggestionResult.Suggestion(d.domain, d.freq, d.kind, this, -1, -1);
            suggestion.extras.put("key_id", d.id);
            suggestion.extras.put("key_dict_type", mDictType);
            result.add(suggestion);
        }
        return result;
    }

    /**
     * blockOffensiveWords and isFullMatch are not used. The match itself is made by searchDomains
     * using both the id list and the raw input.
     */
    protected ArrayList<SuggestionResult.Suggestion> filterSuggestions(List<SuggestionResult.Suggestion> suggestions, String inputString, boolean blockOffensiveWords, boolean isFullMatch) {
        ArrayList<SuggestionResult.Suggestion> result = CollectionUtils.newArrayList();
        if (suggestions == null || TextUtils.isEmpty(inputString)) {
            return result;
        }

        List<Short> ids = toShortIds(suggestions);

        List<DictionaryInfo.Domain> found = navigationDict.searchDomains(ids, inputString);
        if (found.isEmpty()) {
            return result;
        }

        return toSuggestions(found);
    }

    /**
     * Promotes the domain by item.id in the index. It does nothing when the dictionary is not
     * fully loaded.
     */
    public void recordSelection(NavigationItem item) {
        if (!isReady()) {
            return;
        }
        navigationDict.addTopDomain(item.id);
    }

    /**
     * Does not check readiness, so binaryDictionary must be non-null; querySuggestions checks
     * first. Empty input leaves the list empty, and filterSuggestions then returns empty as well.
     */
    public ArrayList<SuggestionResult.Suggestion> queryBinaryDict(String inputString, boolean blockOffensiveWords, boolean isFullMatch, ProximityInfo proximityInfo, int[] additionalFeatures, int prevWordCount) {
        ArrayList<SuggestionResult.Suggestion> suggestions = CollectionUtils.newArrayList();
        if (!TextUtils.isEmpty(inputString)) {
            suggestions = binaryDictionary.query(inputString, proximityInfo, additionalFeatures, prevWordCount);

        }
        return filterSuggestions(suggestions, inputString, blockOffensiveWords, isFullMatch);
    }

    public boolean isReady() {
        return navigationDict != null && navigationDict.isValid() && binaryDictionary != null && binaryDictionary.isReady();
    }

    protected void reportInit() {
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("dict_name", getDictName());
        extra.putExtra("init_success", String.valueOf(isReady()));

        StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_navigation", "navigation_dict_init", "item", extra);
    }

    @Override
    public void close() {
        if (binaryDictionary != null) {
            binaryDictionary.close();
            binaryDictionary = null;
        }
        super.close();
    }

    /**
     * Lists every domain from the index. NavigationSuggester uses this as its fallback when a
     * query finds nothing.
     */
    public ArrayList<SuggestionResult.Suggestion> getAllSuggestions() {
        if (!isReady()) {
            return CollectionUtils.newArrayList();
        }
        return toSuggestions(navigationDict.getDomains());
    }

    @Override
    public String getDictType() {
        return "navigation";
    }

    @Override
    public boolean isValidWord(String word) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(word) && isReady()) {
            byte[] wordBytes = word.getBytes();
            isValid = navigationDict.containsDomain(wordBytes);
        }
        return isValid;
    }
}
