/*
 * Parses the Twitch answer with LoganSquare into SearchResultTwitch and fills placeholders in
 * stream order. Each stream's channel supplies the title (status), description (game) and target
 * URL, and the medium preview image, if any, becomes the preview. The returned count tells
 * SuggestTask how many placeholders to keep.
 */
package com.bralerix.open.suggest;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.open.model.OpSuggestResult;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.model.twitch.SearchResultTwitch;
import com.bralerix.open.model.twitch.TwitchStreams;

import java.io.IOException;
import java.util.List;

/**
 * Content of the Twitch channel: live streams found for the key tag.
 */
public class TwitchSuggestTask extends SuggestTask {

    public TwitchSuggestTask(OpSuggestResult suggestResult, ThirdPartyAppInfo appInfo, Listener listener) {
        super(suggestResult, appInfo, listener);
    }

    @Override
    protected int fillResults(String response, List<OpSuggestResult.OpGeneralSearchResult> slots)
            throws IOException {
        SearchResultTwitch result = LoganSquare.parse(response, SearchResultTwitch.class);
        int filled = 0;
        if (result != null && result.streams != null) {
            for (TwitchStreams stream : result.streams) {
                // Streams without channel data are skipped, since the title, description and
                // target URL all come from it.
                if (stream.channel == null) {
                    continue;
                }
                // A missing preview block gives a null preview URL but still fills the slot; only
                // a missing channel URL stops fill.
                String preview = stream.preview != null ? stream.preview.medium : null;
                // filled advances only on a successful fill, so skipped streams leave no empty
                // slot between filled ones.
                if (fill(slots, filled, stream.channel.status, stream.channel.game, stream.channel.url, preview)) {
                    filled++;
                }
            }
        }
        return filled;
    }
}
