/*
 * Holds the fields shared by every service reply: the result code and message, two transaction
 * ids, a conversation context taken from the "client" node, and the raw JSON itself. Subclasses
 * call the JSON constructor, then fill agent, action and data through the protected setters.
 * Parcelling writes only the raw JSON string, and the Parcel constructor reparses it through the
 * same loadFromJSON path, so values set only through the setters are not restored by this class.
 */
package com.talvano.android.sdk.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.talvano.android.sdk.internal.transaction.TransactionIdImpl;
import com.talvano.android.sdk.internal.util.JsonUtils;
import com.talvano.android.sdk.internal.util.LogUtils;
import com.talvano.android.sdk.pub.ContextHandle;
import com.talvano.android.sdk.pub.AgentProvider;
import com.talvano.android.sdk.pub.TransactionId;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasicResponse implements Parcelable, AgentProvider {
	/**
	 * Each concrete subclass returns one fixed constant from getResponseType; for example,
	 * AsrResponse returns ASR and ErrorResponse returns ERROR.
	 */
	public enum ResponseType {
		/**
		 * may be any future response
		 */
		UNKNOWN,
		/**
		 * represents a driver request
		 */
		DRIVER,
		/**
		 * represents an agentResponse {@link AgentResponse}
		 */
		AGENT,
		SESSION,
		/**
		 * represents an asrResponse{@link AsrResponse}
		 */
		ASR,
		ERROR
	}

	private static final String TAG = "VB::SDK::BasicResponse";
	private String mAction;
	private String mAgent;
	private ConversationContext mConversationContext;
	private JSONObject mData;
	private String mResultMessage;
	private long mResultValue;
	private JSONObject mRawResponse;

	private boolean mHasClientResponseNode;

	private TransactionId mDeprecatedTransactionId;
	private TransactionId mTransactionId;

	public BasicResponse(Parcel in) {
		loadFromParcel(this, in);
	}

	public BasicResponse(JSONObject response) throws JSONException {
		loadFromJSON(response);
	}

	/**
	 * Returns null for an absent or empty "transactionId", so both transaction id getters can
	 * return null.
	 */
	private TransactionId getTransactionIdFromJSON(JSONObject response) {
		String transActionId = JsonUtils.optString(response, "transactionId");
		TransactionId id = null;
		if (!LogUtils.isNullOrEmpty(transActionId)) {
			id = new TransactionIdImpl(transActionId);
		}
		return id;
	}

	/**
	 * Goes through getInternalContext, so an existing context is updated in place or a new one is
	 * created; empty ids remove their keys instead of storing blanks.
	 */
	private void loadClientContext(JSONObject client) {
		mConversationContext = getInternalContext();
		mConversationContext.setCachedContextId(JsonUtils.optString(client, "cachedContextId"));
		mConversationContext.setRequestId(JsonUtils.optString(client, "requestId"));
	}

	/**
	 * initialize all the properties of this object from the JSON object
	 *
	 * @param response
	 * @throws JSONException
	 */
	private void loadFromJSON(JSONObject response) throws JSONException {
		mRawResponse = response;
		JSONObject resultCodeObj = JsonUtils.optJSONObject(response, "resultCode");
		if (resultCodeObj != null) {
			// Once "resultCode" exists, "message" and "value" are required. Long.decode accepts
			// decimal, hex and octal forms, so "0x10" gives 16. A bad number throws
			// NumberFormatException, which sits outside the try below and escapes the constructor.
			mResultMessage = resultCodeObj.getString("message");
			String value = resultCodeObj.getString("value");
			mResultValue = Long.decode(value);
		}
		boolean hasResultValue = mResultValue != 0;
		// Any failure in this block is logged and swallowed, so a malformed client node leaves the
		// response partly loaded instead of failing construction.
		try { // CONTEXT OPERATIONS
			JSONObject client = JsonUtils.optJSONObject(response, "client");
			if (client != null) {
				loadClientContext(client);
				mHasClientResponseNode = true;

				// Old node location
				mDeprecatedTransactionId = getTransactionIdFromJSON(client);
			}

			// transaction id at the root of the response
			mTransactionId = getTransactionIdFromJSON(response);

			// A nonzero result code discards the context just loaded, and the next
			// getInternalContext call then returns a fresh empty one. With no resultCode the value
			// stays 0 and the context is kept.
			if (hasResultValue) {
				mConversationContext = null;
			}
		}// END CONTEXT OPERATIONS
		catch (Exception e) {
			Log.e("VB::SDK::BasicResponse", e.getMessage());
		}
	}

	/**
	 * load this object from a parcel, whose string is the raw response
	 *
	 * @param resp
	 * @param in
	 * @return the loaded response
	 */
	private AgentProvider loadFromParcel(BasicResponse resp, Parcel in) {
		// A null string, or one that fails to parse, leaves every field at its default, including
		// mRawResponse.
		String str = in.readString();
		if (str != null) {
			try {
				resp.loadFromJSON(new JSONObject(str));
			} catch (JSONException e) {
				Log.e("VB::SDK::BasicResponse", "Unable to convert context", e);
			}
		}
		return resp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAction() {
		return mAction;
	}

	@Override
	public String getAgent() {
		return mAgent;
	}

	public ContextHandle getContext() {
		return getInternalContext();
	}

	public JSONObject getData() {
		return mData;
	}

	public TransactionId getDeprecatedTransactionId() {
		return mDeprecatedTransactionId;
	}

	/**
	 * Creates the context lazily, so this method and getContext never return null.
	 */
	public ConversationContext getInternalContext() {
		if (mConversationContext == null) {
			mConversationContext = new ConversationContext();
		}
		return mConversationContext;
	}

	public JSONObject getRawResponse() {
		return mRawResponse;
	}

	abstract public ResponseType getResponseType();

	public String getResultMessage() {
		return mResultMessage;
	}

	public long getResultValue() {
		return mResultValue;
	}

	public TransactionId getTransactionId() {
		return mTransactionId;
	}

	public boolean hasClientResponseNode() {
		return mHasClientResponseNode;
	}

	protected void setAction(String action) {
		mAction = action;
	}

	protected void setAgent(String agent) {
		mAgent = agent;
	}

	protected void setData(JSONObject data) {
		mData = data;
	}

	public Parcelable toParcelable() {
		return this;
	}

	@Override
	public String toString() {
		return mRawResponse.toString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The raw JSON text is this class's whole parcel payload; subclasses append their own
		// fields after it.
		parcel.writeString(toString());
	}
}
