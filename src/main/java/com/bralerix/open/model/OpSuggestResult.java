/*
 * Gathers the suggestions for one key tag. App channels go into one list. Content channels go into
 * another, and each one also gets a fixed number of empty result slots in a map keyed by its id.
 * Slots are created here but filled by callers through their own setters. The tag can be replaced
 * once through lockKeyTag and then stays fixed.
 */
package com.bralerix.open.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpSuggestResult {
    private List<ThirdPartyAppInfo> mInfosForApp;

    private List<ThirdPartyAppInfo> mInfosForContent;

    /**
     * Key : channel id ; Value : search result slots of that channel
     */
    private Map<String, List<OpGeneralSearchResult>> mSearchResultMap;

    private String mKeyTag;

    private boolean mLocked;

    private boolean mHasContent;

    /**
     * Every collection starts empty rather than null, so the getters never return null.
     */
    public OpSuggestResult(String keyTag) {
        mKeyTag = keyTag;
        mLocked = false;
        mHasContent = false;
        mInfosForApp = new ArrayList<>();
        mInfosForContent = new ArrayList<>();
        mSearchResultMap = new HashMap<>();
    }

    /**
     * App channels are only recorded; they get no result slots.
     */
    public void addAppChannel(ThirdPartyAppInfo appInfo) {
        mInfosForApp.add(appInfo);
    }

    /**
     * Creates getMaxResultCount() slots numbered from 0, so a maximum of 3 gives slots 0, 1 and 2,
     * and a maximum of 0 or less gives an empty list. A channel whose id is already present has
     * its slots replaced with fresh empty ones, while its info is added to mInfosForContent a
     * second time.
     */
    public void addContentChannel(ThirdPartyAppInfo appInfo) {
        mInfosForContent.add(appInfo);

        String channelId = appInfo.getId();
        List<OpGeneralSearchResult> newContentList = new ArrayList<>();
        for (int index = 0; index < appInfo.getMaxResultCount(); index++) {
            newContentList.add(new OpGeneralSearchResult(index));
        }

        mSearchResultMap.put(channelId, newContentList);
    }

    public List<ThirdPartyAppInfo> getInfosForApp() {
        return mInfosForApp;
    }

    public List<ThirdPartyAppInfo> getInfosForContent() {
        return mInfosForContent;
    }

    public String getKeyTag() {
        return mKeyTag;
    }

    /**
     * Returns the live map, so filling slots through it changes this result.
     */
    public Map<String, List<OpGeneralSearchResult>> getSearchResultMap() {
        return mSearchResultMap;
    }

    public boolean isHasContent() {
        return mHasContent;
    }

    /**
     * Only the first call takes effect: lockKeyTag("a") followed by lockKeyTag("b") leaves the tag
     * "a".
     */
    public void lockKeyTag(String key) {
        if (mLocked) return;
        mKeyTag = key;
        mLocked = true;
    }

    public void setHasContent(boolean hasContent) {
        mHasContent = hasContent;
    }

    @Override
    public String toString() {
        return "Suggest Result : Tag = " + mKeyTag + ", App = " + mInfosForApp +
                ", Content = " + mInfosForContent;
    }

    public static class OpGeneralSearchResult {

        private String mTitle;

        private String mDescription;

        private String mChannel;

        private String mTargetUrl;

        private String mPreviewUrl;

        private int mId;

        /**
         * id is the slot index assigned in addContentChannel and has no setter; the text fields
         * stay null until their setters run.
         */
        public OpGeneralSearchResult(int id) {
            mId = id;
        }

        public String getChannel() {
            return mChannel;
        }

        public String getDescription() {
            return mDescription;
        }

        public int getId() {
            return mId;
        }

        public String getPreviewUrl() {
            return mPreviewUrl;
        }

        public String getTargetUrl() {
            return mTargetUrl;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setChannel(String channel) {
            mChannel = channel;
        }

        public void setDescription(String description) {
            mDescription = description;
        }

        public void setPreviewUrl(String previewUrl) {
            mPreviewUrl = previewUrl;
        }

        public void setTargetUrl(String targetUrl) {
            mTargetUrl = targetUrl;
        }

        public void setTitle(String title) {
            mTitle = title;
        }
    }
}
