/*
 * Parses an agent reply from the first entry of the "agentResponses" array. Display text, spoken
 * text, utterance, command name, data type and action type are kept in this class, while agent,
 * action name and data go to BasicResponse through its setters. For parcelling, BasicResponse
 * writes the raw JSON first and the six strings of this class follow in a fixed order, which the
 * Parcel constructor reads back in the same order.
 */
package com.talvano.android.sdk.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvano.android.sdk.internal.util.JsonUtils;
import com.talvano.android.sdk.pub.AgentTarget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response from an agent, read from the first entry of "agentResponses".
 */
public class AgentResponse extends BasicResponse implements AgentTarget {
	/**
	 * Required by Parcelable. Instances are rebuilt through the Parcel constructor, which reparses
	 * the raw JSON in BasicResponse and then reads the fields of this class.
	 */
	public static final Parcelable.Creator<AgentResponse> CREATOR = new Parcelable.Creator<AgentResponse>() {
		public AgentResponse createFromParcel(Parcel in) {
			return new AgentResponse(in);
		}

		public AgentResponse[] newArray(int size) {
			return new AgentResponse[size];
		}
	};
	private String mActionType;
	private String mCommandName;
	private String mDataType;
	private String mDisplayText;
	private String mSpokenText;
	private String mUtterance;

	public AgentResponse(JSONObject response) throws JSONException {
		super(response);
		// getJSONArray and getJSONObject throw JSONException when the array is absent, empty, or
		// its first entry is not an object, so a reply without agent entries fails construction;
		// entries after index 0 are ignored.
		JSONObject agentResponse = response.getJSONArray("agentResponses").getJSONObject(0);
		mDataType = JsonUtils.optString(agentResponse, "dataType");
		mSpokenText = JsonUtils.optString(agentResponse, "spokenText");
		mDisplayText = JsonUtils.optString(agentResponse, "displayText");
		setData(JsonUtils.optJSONObject(agentResponse, "data"));
		mUtterance = JsonUtils.optString(agentResponse, "utterance");
		mCommandName = JsonUtils.optString(agentResponse, "commandName");
		setAgent(JsonUtils.optString(agentResponse, "agent"));
		// Unlike the optional fields above, "action" is required, because getJSONObject throws if
		// it is missing; its "type" stays here as the action type and its "name" goes to
		// BasicResponse as the action.
		JSONObject action = agentResponse.getJSONObject("action");
		mActionType = JsonUtils.optString(action, "type");
		setAction(JsonUtils.optString(action, "name"));
	}

	public AgentResponse(Parcel in) {
		super(in);
		// These reads must follow the write order in writeToParcel exactly; a Parcel carries no
		// field names, so swapping two lines would silently swap the values.
		mActionType = in.readString();
		mCommandName = in.readString();
		mDataType = in.readString();
		mDisplayText = in.readString();
		mSpokenText = in.readString();
		mUtterance = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mActionType);
		dest.writeString(mCommandName);
		dest.writeString(mDataType);
		dest.writeString(mDisplayText);
		dest.writeString(mSpokenText);
		dest.writeString(mUtterance);
	}

	public String getActionType() {
		return mActionType;
	}

	/**
	 * @return commandName
	 */
	public String getCommandName() {
		return mCommandName;
	}

	public String getDataType() {
		return mDataType;
	}

	public String getDisplayText() {
		return mDisplayText;
	}

	@Override
	public ResponseType getResponseType() {
		return ResponseType.AGENT;
	}

	public String getSpokenText() {
		return mSpokenText;
	}

	/**
	 * @return utterance
	 */
	public String getUtterance() {
		return mUtterance;
	}
}
