/*
 * A navigation dictionary read from the locally stored navigation file instead of a
 * locale-specific one. Loading, querying and selection recording all come from NaviDictionary.
 * This subclass changes only where the file is found, which global name it publishes, and its type
 * string "local_navigation".
 */
package com.android.inputmethod.latin.navigation.dict;

import android.content.Context;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.navigation.DomainNavigationManager;
import com.android.inputmethod.latin.navigation.NavigationManager;
import com.bralerix.model.app.NavigationConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class LocalNavigationDict extends NaviDictionary {
    /**
     * The null Locale is passed on to NaviDictionary, which hands it to the DictionaryWrapper it
     * builds.
     */
    public LocalNavigationDict(Context context
            , String dictType, NavigationConfig navigationConfig, NavigationUsageStore usageStore) {
        // The parent takes (Context, Locale, dictType, ...). Here the Locale is null.
        super(context, null, dictType, navigationConfig, usageStore);
    }

    /**
     * The "local_navigation" type becomes mDictType. NavigationSuggester compares it with
     * item.dictType to send recorded selections to this instance.
     */
    public static LocalNavigationDict create(Context context, NavigationConfig navigationConfig, NavigationUsageStore usageStore) {
        return new LocalNavigationDict(context, "local_navigation", navigationConfig, usageStore);
    }

    /**
     * Called from the parent constructor before this class's own construction finishes, so it may
     * use only its arguments. The locale argument is ignored.
     */
    @Override
    protected File getDictFile(Context context, Locale locale) {
        return DomainNavigationManager.getNavigationFile(context);
    }

    /**
     * Runs during construction through the parent's reportInit. As a side effect it stores the
     * file name in NavigationManager.localDictName. When no file was located it returns an empty
     * name and leaves that global unchanged.
     */
    @Override
    protected String getDictName() {
        String name = "";
        if(dictFile != null){
            NavigationManager.localDictName = dictFile.getName();
            name = NavigationManager.localDictName;
        }
        return name;
    }

    @Override
    public ArrayList<SuggestionResult.Suggestion> querySuggestions(String inputString, boolean blockOffensiveWords, boolean isFullMatch, ProximityInfo proximityInfo, int[] additionalFeatures, int prevWordCount) {
        return super.querySuggestions(inputString, blockOffensiveWords, isFullMatch, proximityInfo, additionalFeatures, prevWordCount);
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    /**
     * A fixed value that matches the type passed by create.
     */
    @Override
    public String getDictType() {
        return "local_navigation";
    }

}
