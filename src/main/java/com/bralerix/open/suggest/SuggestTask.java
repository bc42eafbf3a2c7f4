/*
 * Runs one HTTP GET per content channel on a background thread and maps the outcome to three
 * private result codes that onPostExecute turns into listener calls on the main thread.
 * doInBackground finds the channel's placeholder list by the app id, builds the URL from the app's
 * suggest base URL and the encoded key tag, and lets the subclass parse the body and write into
 * the placeholders through fill. Placeholders beyond the filled count are removed from the shared
 * OpSuggestResult, the same object later handed to onSuccess.
 */
package com.bralerix.open.suggest;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralerix.open.data.Logger;
import com.bralerix.open.model.OpSuggestResult;
import com.bralerix.open.model.ThirdPartyAppInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Fetches the content of one content channel of a suggestion: asks the channel's search service
 * (its "suggest_url" followed by the key tag) and fills the channel's placeholder results with
 * what it answers. The listener hears about it on the main thread.
 */
public abstract class SuggestTask extends AsyncTask<Void, Void, Integer> {
    private static final int RESULT_OK = 0;
    private static final int RESULT_EMPTY = 1;
    private static final int RESULT_ERROR = 2;

    /**
     * Shared with the caller; its placeholder lists are filled and trimmed in place, not copied.
     */
    protected final OpSuggestResult suggestResult;
    protected final ThirdPartyAppInfo appInfo;
    private final Listener listener;

    public SuggestTask(OpSuggestResult suggestResult, ThirdPartyAppInfo appInfo, Listener listener) {
        this.suggestResult = suggestResult;
        this.appInfo = appInfo;
        this.listener = listener;
    }

    /**
     * Fills the placeholders from the service's answer.
     *
     * @return how many placeholders were filled
     */
    protected abstract int fillResults(String response, List<OpSuggestResult.OpGeneralSearchResult> slots)
            throws IOException;

    @Override
    protected Integer doInBackground(Void... params) {
        List<OpSuggestResult.OpGeneralSearchResult> slots =
                suggestResult.getSearchResultMap().get(appInfo.getId());
        // A channel with no placeholder list or no suggest URL makes no request and counts as
        // empty, not as an error.
        if (slots == null || TextUtils.isEmpty(appInfo.getSuggestBaseUrl())) {
            return RESULT_EMPTY;
        }
        try {
            // The form-encoded key tag is appended directly, so the base URL must already end
            // where the query value goes; e.g. a base ending in q= with the tag cat videos ends in
            // q=cat+videos.
            String url = appInfo.getSuggestBaseUrl() + URLEncoder.encode(suggestResult.getKeyTag(), "UTF-8");
            int filled = fillResults(get(url), slots);
            // With nothing filled the placeholders stay untouched and the listener hears
            // onFailure.
            if (filled == 0) {
                return RESULT_EMPTY;
            }
            // Placeholders left without content are dropped by the view.
            for (int i = slots.size() - 1; i >= filled; i--) {
                // Removing from the end keeps the indexes of earlier entries valid; e.g. 5 slots
                // with 3 filled removes indexes 4 then 3.
                slots.remove(i);
            }
            return RESULT_OK;
        } catch (IOException e) {
            // IOException covers the encoding call, network failures, a non-200 status from get
            // and parse failures from the subclass; all become onError, which carries no channel
            // id.
            Logger.logError("suggest content failed: " + e);
            return RESULT_ERROR;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Without a listener the outcome is dropped, though the placeholders have already been
        // trimmed.
        if (listener == null) {
            return;
        }
        // result is unboxed for these comparisons; RESULT_ERROR is the only other value
        // doInBackground returns.
        if (result == RESULT_OK) {
            listener.onSuccess(appInfo.getId(), suggestResult);
        } else if (result == RESULT_EMPTY) {
            listener.onFailure(appInfo.getId());
        } else {
            listener.onError();
        }
    }

    /**
     * Fills the slot with the given index, if there is one.
     *
     * @return true when a slot was filled
     */
    protected boolean fill(List<OpSuggestResult.OpGeneralSearchResult> slots, int index, String title,
                           String description, String targetUrl, String previewUrl) {
        // An out-of-range index or an item without a target URL fills nothing, and callers reuse
        // the same index for the next item, so skipped items leave no gaps.
        if (index >= slots.size() || TextUtils.isEmpty(targetUrl)) {
            return false;
        }
        OpSuggestResult.OpGeneralSearchResult slot = slots.get(index);
        // The slot is stamped with this channel's app id, the same id that keyed its list in the
        // result map.
        slot.setChannel(appInfo.getId());
        slot.setTitle(title);
        slot.setDescription(description);
        slot.setTargetUrl(targetUrl);
        slot.setPreviewUrl(previewUrl);
        return true;
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 10 seconds with an IOException, which
        // doInBackground reports as an error.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200, other 2xx codes included, counts as a failure.
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The bytes are collected first and decoded once as UTF-8, so multibyte characters
            // split across 4096-byte reads stay intact.
            return out.toString("UTF-8");
        } finally {
            // Runs in finally, so the connection is released both on success and when the status
            // check throws.
            connection.disconnect();
        }
    }

    public interface Listener {
        void onSuccess(String channel, OpSuggestResult result);

        void onFailure(String channel);

        void onError();
    }
}
