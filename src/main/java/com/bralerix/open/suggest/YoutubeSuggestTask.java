/*
 * Parses a YouTube search answer with LoganSquare and hands each usable video to the inherited
 * fill as title, description, watch link and optional preview, returning how many slots were
 * filled.
 */
package com.bralerix.open.suggest;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.open.model.OpSuggestResult;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.model.youtube.SearchResultYoutube;
import com.bralerix.open.model.youtube.YoutubeItem;

import java.io.IOException;
import java.util.List;

/**
 * Content of the YouTube channel: videos found for the key tag.
 */
public class YoutubeSuggestTask extends SuggestTask {
    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    public YoutubeSuggestTask(OpSuggestResult suggestResult, ThirdPartyAppInfo appInfo, Listener listener) {
        super(suggestResult, appInfo, listener);
    }

    @Override
    protected int fillResults(String response, List<OpSuggestResult.OpGeneralSearchResult> slots)
            throws IOException {
        // Malformed JSON makes parse throw IOException, which goes on to the caller.
        SearchResultYoutube result = LoganSquare.parse(response, SearchResultYoutube.class);
        int filled = 0;
        if (result != null && result.items != null) {
            for (YoutubeItem item : result.items) {
                // Items without a video id or a snippet are skipped without using a slot.
                if (item.id == null || item.id.videoId == null || item.snippet == null) {
                    continue;
                }
                String preview = item.snippet.thumbnails != null && item.snippet.thumbnails.thumbMedium != null
                        ? item.snippet.thumbnails.thumbMedium.url : null;
                // filled is both the next slot index and the count, and it advances only when fill
                // returns true; with items A, B and C where fill turns B down, A and C take slots
                // 0 and 1 and 2 is returned.
                if (fill(slots, filled, item.snippet.title, item.snippet.description,
                        WATCH_URL + item.id.videoId, preview)) {
                    filled++;
                }
            }
        }
        return filled;
    }
}
