/*
 * Represents an error reply that adds nothing to BasicResponse. Both constructors only delegate,
 * so the result code, message, ids and context all come from the shared parsing, and
 * getResponseType fixes the kind as ERROR.
 */
package com.talvano.android.sdk.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvano.android.sdk.pub.AgentMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * An error response
 *
 */
public class ErrorResponse extends BasicResponse implements AgentMessage {
	public static final Parcelable.Creator<ErrorResponse> CREATOR = new Parcelable.Creator<ErrorResponse>() {
		public ErrorResponse createFromParcel(Parcel in) {
			return new ErrorResponse(in);
		}

		public ErrorResponse[] newArray(int size) {
			return new ErrorResponse[size];
		}
	};

	public ErrorResponse(JSONObject response) throws JSONException {
		super(response);
	}

	/**
	 * @param parcel
	 */
	public ErrorResponse(Parcel parcel) {
		super(parcel);
	}

	@Override
	public ResponseType getResponseType() {
		return ResponseType.ERROR;
	}

}
