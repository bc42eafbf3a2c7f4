/*
 * Turns two domain lists from the app config, a default view and a match view, into navigation
 * suggestions. It also reports the index at which each list should be inserted into a ranked
 * result. Match-view entries get KIND_DOMAIN and default-view entries get KIND_DEFAULT. A position
 * of -1 means the section is absent or fails its validity check.
 */
package com.android.inputmethod.latin.navigation.dict;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.navigation.NavigationItem;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.bralerix.model.keyboard.ConfigDomains;

import java.util.ArrayList;
import java.util.List;

public class ConfigNavigationDict extends NavigationDictBase {

    protected ConfigDomains configDomains;

    public ConfigNavigationDict(String dictType, ConfigDomains configDomains) {
        super(dictType);

        this.configDomains = configDomains;
    }

    /**
     * Each score is 1 - i, so the first listed domain scores 1, the second 0 and the third -1,
     * which keeps config order under a descending-score sort. A skipped null or invalid entry
     * still uses up its index, so later entries keep their original score and key_id. key_id is
     * the list index narrowed to short.
     */
    private ArrayList<SuggestionResult.Suggestion> buildSuggestions(List<ConfigDomains.Domain> configDomains, int type) {
        ArrayList<SuggestionResult.Suggestion> ret = CollectionUtils.newArrayList();
        for (int i = 0; i < configDomains.size(); i++) {
            ConfigDomains.Domain domain = configDomains.get(i);
            if (domain == null || !domain.isValidConfig()) {
                continue;
            }
            SuggestionResult.Suggestion suggestion = new SuggestionResult.Suggestion(domain.domainUrl, 1 - i, type, this, -1, -1);
            suggestion.extras.put("key_id", (short) i);
            suggestion.extras.put("key_dict_type", mDictType);
            suggestion.extras.put("key_domain_name", domain.domainName);
            ret.add(suggestion);
        }

        return ret;
    }

    public int getDefaultViewPosition() {
        // Only a section that passes its own validity check supplies a position. Otherwise callers
        // get -1 and insert nothing.
        return configDomains == null || configDomains.defaultViewDomains == null
                || !configDomains.defaultViewDomains.isValidConfig() ? -1 : configDomains.defaultViewDomains.position;
    }

    /**
     * Every parameter is ignored, so the result depends only on the stored config. Only the
     * individual entries are validity-checked here, not the match-view section as a whole.
     */
    public ArrayList<SuggestionResult.Suggestion> getConfigSuggestions(String inputString, boolean blockOffensiveWords, boolean isFullMatch, ProximityInfo proximityInfo, int[] additionalFeatures, int prevWordCount) {
        ArrayList<SuggestionResult.Suggestion> ret = CollectionUtils.newArrayList();
        if (configDomains == null
                || configDomains.matchViewDomains == null
                || configDomains.matchViewDomains.domains == null) {
            return ret;
        }

        // Match-view items are offered as domains
        return buildSuggestions(configDomains.matchViewDomains.domains, NavigationItem.KIND_DOMAIN);
    }

    public int getMatchViewPosition() {
        return configDomains == null
                || configDomains.matchViewDomains == null
                || !configDomains.matchViewDomains.isValidConfig() ? -1 : configDomains.matchViewDomains.position;
    }

    /**
     * Only null checks guard this path. Section validity matters only for getDefaultViewPosition.
     */
    public ArrayList<SuggestionResult.Suggestion> getDefaultViewSuggestions() {
        ArrayList<SuggestionResult.Suggestion> ret = CollectionUtils.newArrayList();
        if (configDomains == null
                || configDomains.defaultViewDomains == null
                || configDomains.defaultViewDomains.domains == null) {
            return ret;
        }

        // Default-view items are offered as default entries
        return buildSuggestions(configDomains.defaultViewDomains.domains, NavigationItem.KIND_DEFAULT);
    }

    /**
     * Gives the same list as getConfigSuggestions, because that method's arguments have no effect.
     */
    public ArrayList<SuggestionResult.Suggestion> getEmptySuggestions() {
        return getConfigSuggestions(null, false, false, null, null, 0);
    }

}
