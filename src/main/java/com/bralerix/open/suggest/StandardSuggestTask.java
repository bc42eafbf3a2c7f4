/*
 * Parses the service's JSON body with LoganSquare into SearchResultStandard and copies each
 * suggestion's title, description, content URL and thumbnail URL into the next free placeholder
 * through fill. The count it returns decides how SuggestTask trims the placeholders and whether it
 * reports success or empty.
 */
package com.bralerix.open.suggest;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.open.model.OpSuggestResult;
import com.bralerix.open.model.SearchResultStandard;
import com.bralerix.open.model.StandardSuggestion;
import com.bralerix.open.model.ThirdPartyAppInfo;

import java.io.IOException;
import java.util.List;

/**
 * Content of a channel whose search service answers in the platform's standard form
 * (SearchResultStandard).
 */
public class StandardSuggestTask extends SuggestTask {

    public StandardSuggestTask(OpSuggestResult suggestResult, ThirdPartyAppInfo appInfo, Listener listener) {
        super(suggestResult, appInfo, listener);
    }

    @Override
    protected int fillResults(String response, List<OpSuggestResult.OpGeneralSearchResult> slots)
            throws IOException {
        SearchResultStandard result = LoganSquare.parse(response, SearchResultStandard.class);
        int filled = 0;
        // A null parse, a non-zero errorCode or an absent list fills nothing, which SuggestTask
        // reports as empty rather than as an error.
        if (result != null && result.errorCode == 0 && result.dataList != null) {
            for (StandardSuggestion item : result.dataList) {
                // filled advances only when fill succeeds, so an item without content_url uses no
                // slot; once the slots run out, fill returns false for the rest.
                if (fill(slots, filled, item.title, item.description, item.content_url, item.thumbnail_url)) {
                    filled++;
                }
            }
        }
        return filled;
    }
}
