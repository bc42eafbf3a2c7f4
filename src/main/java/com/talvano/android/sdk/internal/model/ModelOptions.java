/*
 * Collects request options in a string map, with a side map for JSON object values, and merges
 * both into a single JSONObject.
 */
package com.talvano.android.sdk.internal.model;

import com.talvano.android.sdk.internal.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelOptions extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	private Map<String, JSONObject> mJsonOptions = new HashMap<String, JSONObject>();

	/**
	 * Empty keys are ignored, and an empty value removes the key.
	 */
	public void addOption(String key, String value) {
		if (!LogUtils.isNullOrEmpty(key)) {
			if (LogUtils.isNullOrEmpty(value)) {
				remove(key);
			} else {
				put(key, value);
			}
		}
	}

	public String getOption(String key) {
		return LogUtils.isNullOrEmpty(key) ? null : get(key);
	}

	public void put(String option, JSONObject obj) {
		mJsonOptions.put(option, obj);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject obj = new JSONObject();
		for (Map.Entry<String, String> e : entrySet()) {
			obj.put(e.getKey(), e.getValue());
		}
		// JSON options are written after the string ones, so a key present in both maps ends up
		// holding the JSON object.
		for (Map.Entry<String, JSONObject> e : mJsonOptions.entrySet()) {
			obj.put(e.getKey(), e.getValue());
		}
		return obj;
	}
}
