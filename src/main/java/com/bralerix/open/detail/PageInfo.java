/*
 * A record of a page's app id, URL, content height, scroll position and capture time, convertible
 * to and from a JSON string. toString writes the five keys that fromJson reads, so a saved string
 * rebuilds an equal record.
 */
package com.bralerix.open.detail;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo {
    private String appId;
    private int contentHeight;
    private int position;
    private long timeStamp;
    private String url;

    /**
     * Stamps the record with the current wall-clock time in milliseconds.
     */
    public PageInfo(String appId, String url, int contentHeight, int position) {
        this(appId, url, contentHeight, position, System.currentTimeMillis());
    }

    public PageInfo(String appId, String url, int contentHeight, int position, long timeStamp) {
        this.appId = appId;
        this.url = url;
        this.contentHeight = contentHeight;
        this.position = position;
        this.timeStamp = timeStamp;
    }

    /**
     * Returns null after printing the stack trace when the text is not valid JSON or any of the
     * five keys is missing or not convertible to the required type.
     */
    public static PageInfo fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return new PageInfo(jsonObject.getString("appId"), jsonObject.getString("url"), jsonObject.getInt("contentHeight"), jsonObject.getInt("position"), jsonObject.getLong("timeStamp"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAppId() {
        return this.appId;
    }

    public String getUrl() {
        return this.url;
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    public int getPosition() {
        return this.position;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * Serves as the stored form read by fromJson; a null appId or url leaves that key out, and
     * fromJson then returns null.
     */
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", this.appId);
            jsonObject.put("url", this.url);
            jsonObject.put("contentHeight", this.contentHeight);
            jsonObject.put("position", this.position);
            jsonObject.put("timeStamp", this.timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
