/*
 * Reads a driver request from the top level of the reply: an integer "driverRequestId", optional
 * data and agent, and the action name from a required "action" object, for which getJSONObject
 * throws when it is absent.
 */
package com.talvano.android.sdk.internal.model;

import com.talvano.android.sdk.internal.util.JsonUtils;
import com.talvano.android.sdk.pub.AgentEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverRequest extends BasicResponse implements AgentEvent {
	private int mDriverRequestId;

	public DriverRequest(JSONObject response) throws JSONException {
		super(response);
		mDriverRequestId = JsonUtils.optInt(response, "driverRequestId");
		setData(JsonUtils.optJSONObject(response, "data"));
		setAgent(JsonUtils.optString(response, "agent"));
		JSONObject obj = response.getJSONObject("action");
		setAction(JsonUtils.optString(obj, "name"));
	}

	public int getDriverRequestId() {
		return mDriverRequestId;
	}

	/**
	 * @return a driver request enum
	 */
	@Override
	public ResponseType getResponseType() {
		return ResponseType.DRIVER;
	}
}
