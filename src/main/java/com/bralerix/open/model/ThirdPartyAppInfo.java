/*
 * Holds one third-party app entry: its id, name, package, links, icon and preview addresses,
 * message counters and search and suggest URLs. Fields tagged with @JsonField are read and written
 * by ThirdPartyAppInfo$$JsonObjectMapper under the shown JSON keys, through the setters and
 * getters below. mStartUrl, mIsNoHistory and mIsNative carry no tag and live only in memory.
 * Equality and hashing use the id alone, so hash-based collections treat two entries with the same
 * id as one app.
 */
package com.bralerix.open.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ThirdPartyAppInfo {
    @JsonField(name = "app_id")
    private String mId;

    @JsonField(name = "app_name")
    private String mAppName;

    @JsonField(name = "package_name")
    private String mPackageName;

    @JsonField(name = "home_link")
    private String mUrl;

    @JsonField(name = "icon_url")
    private String mAppIconUrl;

    @JsonField(name = "preview_url")
    private String mAppShowUrl;

    @JsonField(name = "update_time")
    private String mUpdateTime;

    @JsonField(name = "message_num")
    private int mMessageNum;

    @JsonField(name = "msg_update_time")
    private String mMsgUpdateTime;

    @JsonField(name = "category")
    private String mCategory;

    /**
     * Not mapped to JSON; it is set only through setStartUrl.
     */
    private String mStartUrl;

    @JsonField(name = "default_show")
    private int mDefaultShow;

    /**
     * Zero or negative means unset, and getMaxResultCount then substitutes 3.
     */
    @JsonField(name = "max_result")
    private int mMaxResultCount;

    /**
     * if no history
     */
    private boolean mIsNoHistory = false;

    /**
     * summary description
     */
    @JsonField(name = "summary_description")
    private String mSummaryDescription;

    /**
     * True only after the icon-resource constructor or setNative; never read from JSON.
     */
    private boolean mIsNative;

    //**include the url is for suggest event and search event **//

    /**
     * event url: suggest event
     */
    @JsonField(name = "suggest_url")
    private String mSuggestBaseUrl;

    /**
     * event url: search event
     */
    @JsonField(name = "search_url")
    private String mSearchUrl;

    /**
     * Presets id, name, package, home link, message count and update time. The JSON mapper starts
     * from this constructor, so these values remain whenever the matching key is absent from the
     * parsed JSON.
     */
    public ThirdPartyAppInfo() {
        mId = "testId";
        mAppName = "Native Web";
        mPackageName = "com.tencent.mobileqq";
        mUrl = "file:///android_asset/thirdapp_plugin/index.html";
        mMessageNum = 2;
        mUpdateTime = "2";
    }

    /**
     * Builds an entry whose icon comes from a resource id, stored as its decimal text in the icon
     * URL field (e.g. 42 becomes "42"), and marks the entry native.
     */
    public ThirdPartyAppInfo(String id, String name, int iconResId, String showUrl) {
        mId = id;
        mAppName = name;
        mAppIconUrl = String.valueOf(iconResId);
        mAppShowUrl = showUrl;
        mIsNative = true;
    }

    /**
     * Sets every field passed in. Category, search and suggest URLs and the other fields stay null
     * or zero, and the entry is not native.
     */
    public ThirdPartyAppInfo(String id, String appName, String appIconUrl, String showUrl,
                             String url, String packageName, int messageNum) {
        mId = id;
        mAppName = appName;
        mAppIconUrl = appIconUrl;
        mAppShowUrl = showUrl;
        mUrl = url;
        mPackageName = packageName;
        mMessageNum = messageNum;
    }

    /**
     * Only the exact value 1 counts; 0, 2 or -1 all give false.
     */
    public boolean isDefaultShow() {
        return mDefaultShow == 1;
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries are equal when their ids match, whatever their names or URLs differ in,
        // which matches hashCode.
        if (obj instanceof ThirdPartyAppInfo) {
            ThirdPartyAppInfo app = (ThirdPartyAppInfo) obj;
            return app.getId().equals(this.mId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return mId != null ? mId.hashCode() : 0;
    }

    public String getAppIconUrl() {
        return mAppIconUrl;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppShowUrl() {
        return mAppShowUrl;
    }

    public String getCategory() {
        return mCategory;
    }

    public int getDefaultShow() {
        return mDefaultShow;
    }

    public String getId() {
        return mId;
    }

    /**
     * Falls back to 3 when no positive count is set.
     */
    public int getMaxResultCount() {
        // The fallback is written into the field, so after the first call the stored count is 3
        // and serialization emits 3 too. For example, a parsed max_result of -5 becomes 3.
        if (mMaxResultCount <= 0) {
            mMaxResultCount = 3;
        }
        return mMaxResultCount;
    }

    public int getMessageNum() {
        return mMessageNum;
    }

    public String getMsgUpdateTime() {
        return mMsgUpdateTime;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSearchUrl() {
        return mSearchUrl;
    }

    public String getStartUrl() {
        return mStartUrl;
    }

    public String getSuggestBaseUrl() {
        return mSuggestBaseUrl;
    }

    public String getSummaryDescription() {
        return mSummaryDescription;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isNative() {
        return mIsNative;
    }

    public boolean isNoHistory() {
        return mIsNoHistory;
    }

    public void setAppIconUrl(String appIconUrl) {
        mAppIconUrl = appIconUrl;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setAppShowUrl(String appShowUrl) {
        mAppShowUrl = appShowUrl;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setDefaultShow(int defaultShow) {
        mDefaultShow = defaultShow;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setIsNoHistory(boolean isNoHistory) {
        mIsNoHistory = isNoHistory;
    }

    public void setMaxResultCount(int maxResultCount) {
        mMaxResultCount = maxResultCount;
    }

    public void setMessageNum(int messageNum) {
        mMessageNum = messageNum;
    }

    public void setMsgUpdateTime(String msgUpdateTime) {
        mMsgUpdateTime = msgUpdateTime;
    }

    public void setNative(boolean isNative) {
        mIsNative = isNative;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setSearchUrl(String searchUrl) {
        mSearchUrl = searchUrl;
    }

    public void setStartUrl(String startUrl) {
        mStartUrl = startUrl;
    }

    public void setSuggestBaseUrl(String suggestBaseUrl) {
        mSuggestBaseUrl = suggestBaseUrl;
    }

    public void setSummaryDescription(String summaryDescription) {
        mSummaryDescription = summaryDescription;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        // Only a subset of fields appears. The search, suggest, summary, start URL and flag fields
        // are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("ThirdPartyApp");
        sb.append("{");
        sb.append("appId='").append(mId).append('\'');
        sb.append(", appName='").append(mAppName).append('\'');
        sb.append(", packageName='").append(mPackageName).append('\'');
        sb.append(", homeLink=").append(mUrl);
        sb.append(", iconUrl='").append(mAppIconUrl).append('\'');
        sb.append(", previewurl='").append(mAppShowUrl).append('\'');
        sb.append(", updateTime=").append(mUpdateTime);
        sb.append(", messageNum=").append(mMessageNum);
        sb.append(", msgUpdateTime='").append(mMsgUpdateTime).append('\'');
        sb.append(", appCategory='").append(mCategory);
        sb.append(", defaultShow='").append(mDefaultShow);
        sb.append('}');
        return sb.toString();
    }
}
