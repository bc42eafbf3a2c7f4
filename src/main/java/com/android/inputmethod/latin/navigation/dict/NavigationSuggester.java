/*
 * Builds one ranked navigation suggestion list for typed text from several sources. Setup reads
 * the app config, builds the config-domain dictionary, usage store, user dictionary and ad map,
 * and loads the two file dictionaries only while the navigation config is valid. Each config
 * change repeats that load. A query joins the locale and local dictionary results and falls back
 * to all their entries on a miss. It then sorts, splices in config domains at their configured
 * positions, passes the list through attachSource and removeDuplicates, and attaches ad URLs.
 * querySuggestions and loadDictionaries share the instance monitor, so a reload cannot swap
 * dictionaries during a query.
 */
package com.android.inputmethod.latin.navigation.dict;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.LocaleUtils;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.navigation.NavigationItem;
import com.android.inputmethod.latin.navigation.NavigationManager;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.config.AppConfigManager;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.NavigationConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class NavigationSuggester extends NavigationDictBase implements AppConfigManager.ConfigListener {
    protected NaviDictionary naviDictionary;
    protected LocalNavigationDict localDict;
    protected ConfigNavigationDict configDict;
    protected UserDictBase userDict;
    protected AdDomainMap adDomains;
    protected Locale locale;
    protected NavigationUsageStore usageStore = null;
    protected NavigationConfig navigationConfig = null;

    /**
     * Runs the whole setup here using the application instance as the Context.
     */
    public NavigationSuggester(String dictType, Locale locale) {
        super(dictType);
        init(IMEApplication.getInstance(), locale);
    }

    /**
     * Keeps the current navigation config when the new one is null or equal to it.
     */
    private void applyNavigationConfig(AppConfig appConfig) {
        if (appConfig == null || appConfig.navigationConfig == null
                || appConfig.navigationConfig.equals(navigationConfig)) {
            return;
        }

        this.navigationConfig = appConfig.navigationConfig;
    }

    public synchronized ArrayList<SuggestionResult.Suggestion> querySuggestions(String inputString, boolean blockOffensiveWords, boolean isFullMatch, ProximityInfo proximityInfo, int[] additionalFeatures, int prevWordCount){
        if(!isNavigationReady()){
        }

        // Locale-dictionary results come first and local ones are appended. Either dictionary may
        // be absent or return empty.
        ArrayList<SuggestionResult.Suggestion> result = null;

        if(naviDictionary != null) {
            result = naviDictionary.querySuggestions(inputString, blockOffensiveWords, isFullMatch, proximityInfo, additionalFeatures, prevWordCount);
        }

        if(result == null){
            result = CollectionUtils.newArrayList();
        }

        if(localDict != null){
            result.addAll(localDict.querySuggestions(inputString, blockOffensiveWords, isFullMatch, proximityInfo, additionalFeatures, prevWordCount));
        }

        // Empty here means neither dictionary matched. The miss is logged only for non-empty
        // input, and then every entry of both dictionaries is offered.
        if(result.isEmpty()) {
            if (!TextUtils.isEmpty(inputString)) {
                Analytics.Extra extra = Analytics.newExtra();
                NavigationManager.addCommonParams(extra);
                StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_navigation", "navigation_dict_miss", "item", extra);
            }
            result.addAll(getFallbackSuggestions());
        }

        // type 14 (group member) entries go last, the rest by descending score
        Collections.sort(result, new Comparator<SuggestionResult.Suggestion>() {
            @Override
            public int compare(SuggestionResult.Suggestion o1, SuggestionResult.Suggestion o2) {
                // Example: scores 5, 1 and -1 sort as 5, 1, -1, and a KIND_GROUP entry scoring 9
                // still ends up after all three.
                if (o2.kind != o1.kind) {
                    if (o2.kind == NavigationItem.KIND_GROUP) {
                        return -1;
                    } else if (o1.kind == NavigationItem.KIND_GROUP) {
                        return 1;
                    }
                }
                return o2.score - o1.score;
            }
        });

        // Runs after sorting, so the configured positions count within the ranked order.
        mergeConfigSuggestions(result);

        SuggestionResult.Suggestion.attachSource(userDict, result);

        SuggestionResult.Suggestion.removeDuplicates(result);

        // Runs last, so entries added by the config merge get ad URLs too.
        attachAdDomainUrls(result);
        return result;
    }

    protected void refreshNavigationConfig() {
        AppConfig appConfig = AppConfigManager.getInstance().getConfig();
        applyNavigationConfig(appConfig);
    }

    /**
     * navigationConfig and usageStore must be set before loadDictionaries, because both are handed
     * to the dictionaries it builds.
     */
    public void init(Context context, Locale locale) {
        this.locale = locale;
        refreshNavigationConfig();
        refreshConfigDomains();
        AppConfigManager.getInstance().addListener(this);
        initUsageStore();
        initUserDict();
        initAdDomains();

        if(hasValidConfig()) {
            loadDictionaries(context, locale);
        }
    }

    /**
     * Counts every selection in the usage store and forwards it only to the dictionary whose
     * mDictType equals item.dictType. It then publishes the new total in
     * NavigationManager.domainClickCount. It needs init to have created usageStore.
     */
    public void recordSelection(NavigationItem item) {
        usageStore.recordUsage(item.word);
        if (naviDictionary != null && naviDictionary.mDictType.equals(item.dictType)) {
            naviDictionary.recordSelection(item);
        }
        if (localDict != null && localDict.mDictType.equals(item.dictType)) {
            localDict.recordSelection(item);
        }
        NavigationManager.domainClickCount = usageStore.getTotalCount();
    }

    /**
     * Reloads both file dictionaries on every config event while the navigation config is valid,
     * even when that config did not change.
     */
    @Override
    public void onConfigChanged(AppConfig appConfig) {
        updateConfigDomains(appConfig);
        applyNavigationConfig(appConfig);
        if(hasValidConfig()) {
            loadDictionaries(IMEApplication.getInstance(), locale);
        }
    }

    public void addUserWord(String word) {
        userDict.addWord(word);
    }

    /**
     * Matches each suggestion's word exactly against the ad map. Null entries are skipped, and
     * entries with no ad URL are left unchanged.
     */
    protected void attachAdDomainUrls(List<SuggestionResult.Suggestion> result) {
        for (int i = 0; i < result.size(); i++) {
            SuggestionResult.Suggestion suggestion = result.get(i);
            if (suggestion == null) {
                continue;
            }
            String domainUrl = suggestion.word;
            String adUrl = adDomains.getAdUrl(domainUrl);
            if (!TextUtils.isEmpty(adUrl)) {
                suggestion.extras.put("key_domain_ad_url", adUrl);
            }
        }
    }

    /**
     * Starts from the counts saved in the click file, which close writes back through saveUsage.
     */
    protected void initUsageStore() {
        usageStore = new NavigationUsageStore();
        usageStore.reload();
    }

    /**
     * The locale dictionary is replaced only for a supported locale; otherwise any earlier
     * instance stays. The local dictionary is always rebuilt. Each old instance is closed before
     * its replacement is created.
     */
    protected synchronized void loadDictionaries(Context context, Locale locale) {
        if(LocaleUtils.isSupported(locale)) {
            if (naviDictionary != null) {
                naviDictionary.close();
            }
            naviDictionary = NaviDictionary.create(context, locale, navigationConfig, usageStore);
        }
        if (localDict != null) {
            localDict.close();
        }
        localDict = LocalNavigationDict.create(context, navigationConfig, usageStore);
    }

    /**
     * A missing or invalid config clears configDict, which turns mergeConfigSuggestions into a
     * no-op.
     */
    protected void updateConfigDomains(AppConfig appConfig) {
        if (appConfig != null
                && appConfig.configDomains != null
                && appConfig.isValidConfig()) {
            configDict = new ConfigNavigationDict("config_nav", appConfig.configDomains);
        } else {
            configDict = null;
        }
    }

    protected void mergeConfigSuggestions(List<SuggestionResult.Suggestion> result) {
        if(configDict == null){
            return;
        }

        // Match-view items are built the same way whatever the input, because getEmptySuggestions
        // ignores its arguments.
        List<SuggestionResult.Suggestion> defaultViews = configDict.getDefaultViewSuggestions();
        List<SuggestionResult.Suggestion> matchViewItems = configDict.getEmptySuggestions();
        if(defaultViews.isEmpty() && matchViewItems.isEmpty()){
            return;
        }

        // With no results at all, the default-view items fill the list in config order and their
        // position is ignored.
        if (result.isEmpty()) {
            result.addAll(defaultViews);
            return;
        }

        // the default-view items go in only when the top entry is of type 16 or 17
        SuggestionResult.Suggestion topItem = result.get(0);
        // When the default-view list is empty, the match-view branch is taken even if the top
        // entry is type 16 or 17.
        if ((topItem.kind != 16 && topItem.kind != 17) || defaultViews.isEmpty()) {
            int matchViewPos = configDict.getMatchViewPosition();
            if (matchViewPos >= 0) {
                // The position is clamped to the end of the list. With 3 results and position 5
                // the items go at index 3, after everything; position 0 puts them first. A
                // position of -1 inserts nothing.
                result.addAll(matchViewPos > result.size() ? result.size() : matchViewPos, matchViewItems);
            }
            return;
        } else {
            int defaultViewPos = configDict.getDefaultViewPosition();
            if (defaultViewPos >= 0) {
                result.addAll(defaultViewPos > result.size() ? result.size() : defaultViewPos, defaultViews);
            }
            return;
        }
    }

    /**
     * Asks only naviDictionary and returns false when it is not loaded.
     */
    public boolean hasLocalWord(String word) {
        if (naviDictionary != null) {
            return naviDictionary.isValidWord(word);
        }
        return false;
    }

    protected void initAdDomains() {
        adDomains = new AdDomainMap();
        adDomains.init();
    }

    /**
     * Stops listening before closing the dictionaries, then saves the user dictionary and the
     * usage counts. The fields still point to the closed instances afterwards.
     */
    @Override
    public void close() {
        super.close();
        AppConfigManager.getInstance().removeListener(this);
        if(naviDictionary != null){
            naviDictionary.close();
        }
        if(localDict != null) {
            localDict.close();
        }
        userDict.save();
        usageStore.saveUsage();
    }

    protected void refreshConfigDomains() {
        AppConfig appConfig = AppConfigManager.getInstance().getConfig();
        updateConfigDomains(appConfig);
    }

    protected void initUserDict() {
        userDict = new UserDict();
        userDict.init(IMEApplication.getInstance());
    }

    /**
     * Local entries come first. querySuggestions sorts the combined list afterwards.
     */
    public ArrayList<SuggestionResult.Suggestion> getFallbackSuggestions() {
        ArrayList<SuggestionResult.Suggestion> result = CollectionUtils.newArrayList();
        if(localDict != null){
            result.addAll(localDict.getAllSuggestions());
        }

        if (naviDictionary != null) {
            result.addAll(naviDictionary.getAllSuggestions());
        }

        return result;
    }

    /**
     * Needs at least one fully loaded dictionary and a valid navigation config.
     */
    public boolean isNavigationReady(){
        return (isLocalDictReady() || isNaviDictReady()) && hasValidConfig();
    }

    public boolean hasValidConfig(){
        return navigationConfig != null && navigationConfig.isValidConfig();
    }

    public boolean isLocalDictReady(){
        return localDict != null && localDict.isReady();
    }

    @Override
    public boolean isValidWord(String word) {
       // True when either the local dictionary or the locale dictionary holds the exact domain.
       return (localDict != null && localDict.isValidWord(word)) || hasLocalWord(word);
    }

    public boolean isNaviDictReady(){
        return naviDictionary != null && naviDictionary.isReady();
    }
}
