/*
 * Gathers open-platform suggestion results for one keyword at a time and hands them to a single
 * callback. A caller sets the keyword and a ready OpSuggestDictionary. Then setSuggestCallback()
 * asks the dictionary for suggestions over OpenPlatformUtils.getAppList(). Results passed to
 * onResultsLoaded() are merged into a cache keyed by key tag and delivered sorted, longest tag
 * first. reset() clears the keyword, cache and callback, but keeps the dictionary.
 */
package com.bralerix.open.data;

import android.text.TextUtils;
import android.util.Log;

import com.bralerix.inputmethod.keyboard.popup.KeyboardPanelParams;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.open.OpenPlatformPanel;
import com.bralerix.open.model.OpSuggestResult;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.suggest.SuggestTask;
import com.bralerix.open.suggest.StandardSuggestTask;
import com.bralerix.open.suggest.TwitchSuggestTask;
import com.bralerix.open.suggest.YoutubeSuggestTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SuggestManager {

    private static SuggestManager instance;

    private HashMap<String, OpSuggestResult> resultCache = new HashMap<>(3);

    /**
     * Sorts by key tag length, longest first. For "pizza hut" (9) and "pizza" (5), 5 - 9 = -4, so
     * "pizza hut" comes first. A null tag compares equal to anything.
     */
    private Comparator<OpSuggestResult> tagLengthComparator = new Comparator<OpSuggestResult>() {
        @Override
        public int compare(OpSuggestResult o1, OpSuggestResult o2) {
            String tag1 = o1.getKeyTag();
            String tag2 = o2.getKeyTag();
            if (tag1 == null || tag2 == null) {
                return 0;
            }
            return tag2.length() - tag1.length();
        }
    };

    private OpSuggestDictionary dictionary;

    private String keyword;

    private SuggestCallback callback;

    public static synchronized SuggestManager getInstance() {
        if (null == instance) {
            instance = new SuggestManager();
        }
        return instance;
    }

    private boolean loadSuggestions(String keyword, List<ThirdPartyAppInfo> appList) {
        if (appList == null || TextUtils.isEmpty(keyword)) {
            return false;
        }
        if (dictionary == null || !dictionary.isReady()) {
            Log.e("OpSuggest", "Dictionary is not available ...");
            return false;
        }
        // The cache is keyed by key tag, so a keyword that already matches a cached tag sends no
        // new request.
        if (resultCache.containsKey(keyword)) {
            return false;
        }
        dictionary.requestSuggestions(keyword, appList);
        return true;
    }

    private boolean loadForKeyword() {
        List<ThirdPartyAppInfo> appList = OpenPlatformUtils.getAppList();
        return loadSuggestions(keyword, appList);
    }

    /**
     * A dictionary that is not ready is ignored and the previous one is kept. A null argument
     * throws.
     */
    public void setDictionary(OpSuggestDictionary dictionary) {
        if (dictionary.isReady()) {
            this.dictionary = dictionary;
        }
    }

    /**
     * Does nothing until a keyword is set. The callback is only kept when a request was actually
     * sent. Otherwise it gets an empty list at once, even if matching results are already cached.
     */
    public void setSuggestCallback(SuggestCallback callback) {
        if (callback == null || TextUtils.isEmpty(keyword)) {
            return;
        }
        if (loadForKeyword()) {
            this.callback = callback;
        } else {
            callback.onSuggestReady(keyword, new ArrayList<OpSuggestResult>());
        }
    }

    public void postResult(OpSuggestResult result) {
        if (result == null || !result.isHasContent()) {
            return;
        }
        KeyboardPanelParams params = new KeyboardPanelParams();
        params.put(0x02, result);
        PopupManager.getInstance().show(OpenPlatformPanel.class, params);
    }

    /**
     * Starts one task per content channel, all sharing the listener. The app id chooses the Twitch
     * or YouTube task, and every other id uses the standard task.
     */
    public void dispatchContentChannels(OpSuggestResult suggestResult, SuggestTask.Listener l) {
        List<ThirdPartyAppInfo> appList = suggestResult.getInfosForContent();
        for (ThirdPartyAppInfo contentApp : appList) {
            if ("ApfPEimHoT".equals(contentApp.getId())) {
                new TwitchSuggestTask(suggestResult, contentApp, l).execute();
            } else if ("7HDexgqcE5".equals(contentApp.getId())) {
                new YoutubeSuggestTask(suggestResult, contentApp, l).execute();
            } else {
                new StandardSuggestTask(suggestResult, contentApp, l).execute();
            }
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void onResultsLoaded(List<OpSuggestResult> results) {
        if (results == null) {
            results = new ArrayList<>();
        }
        for (OpSuggestResult result : results) {
            String keyTag = result.getKeyTag();
            // The first result with content for a tag is cached. Later results with that tag add
            // their app and content channels to the cached object.
            if (!TextUtils.isEmpty(keyTag) && result.isHasContent()) {
                Logger.logError("onGetOpSuggestResult : " + result.toString());
                OpSuggestResult exist = resultCache.get(keyTag);
                if (exist == null) {
                    resultCache.put(keyTag, result);
                } else {
                    List<ThirdPartyAppInfo> appList = result.getInfosForApp();
                    for (ThirdPartyAppInfo appInfo : appList) {
                        exist.addAppChannel(appInfo);
                    }
                    List<ThirdPartyAppInfo> contentList = result.getInfosForContent();
                    for (ThirdPartyAppInfo contentApp : contentList) {
                        exist.addContentChannel(contentApp);
                    }
                }
            }
        }

        // The callback is not cleared, so each batch delivers all cached results again, not only
        // the new ones.
        if (callback != null) {
            List<OpSuggestResult> postResult = new ArrayList<>();
            postResult.addAll(resultCache.values());
            Collections.sort(postResult, tagLengthComparator);
            callback.onSuggestReady(keyword, postResult);
        }
    }

    public void reset() {
        resultCache.clear();
        keyword = null;
        callback = null;
    }

    public interface SuggestCallback {
        void onSuggestReady(String keyword, List<OpSuggestResult> result);
    }
}
