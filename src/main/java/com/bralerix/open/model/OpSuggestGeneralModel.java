/*
 * A mutable holder with no logic of its own: each setter stores its argument as given and each
 * getter returns it. Fields never set read as null, false or 0.
 */
package com.bralerix.open.model;

public class OpSuggestGeneralModel {

    /**
     * Whether this item is app or not
     */
    private boolean mIsApp;

    private String mChannel;

    private String mKeyWord;

    /**
     * Kept by reference, so a slot that also sits in an OpSuggestResult map shows any later setter
     * calls made through that map.
     */
    private OpSuggestResult.OpGeneralSearchResult mSearchResult;

    private int mSearchId;

    private ThirdPartyAppInfo mAppInfo;

    public ThirdPartyAppInfo getAppInfo() {
        return mAppInfo;
    }

    public String getChannel() {
        return mChannel;
    }

    public int getSearchId() {
        return mSearchId;
    }

    public OpSuggestResult.OpGeneralSearchResult getSearchResult() {
        return mSearchResult;
    }

    public String getmKeyWord() {
        return mKeyWord;
    }

    public boolean isApp() {
        return mIsApp;
    }

    public void setAppInfo(ThirdPartyAppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public void setIsApp(boolean isApp) {
        mIsApp = isApp;
    }

    public void setSearchId(int searchId) {
        mSearchId = searchId;
    }

    public void setSearchResult(OpSuggestResult.OpGeneralSearchResult searchResult) {
        mSearchResult = searchResult;
    }

    public void setmKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }
}
