/*
 * Wraps the reply to an upload-data request, which ResponseModel builds when the type is "Upload
 * Data Response". It can be rebuilt from a Parcel through CREATOR or from JSON. It reads the task
 * id and state from the "resultCode" object of the raw reply.
 */
package com.talvano.android.sdk.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvano.android.sdk.internal.util.JsonUtils;
import com.talvano.android.sdk.pub.SessionResult;

import org.json.JSONException;
import org.json.JSONObject;

//==================================================================================================
//
//  SessionResponse   TalvaNo.android.internal.model
//
//  Response to an upload data request.
//
//==================================================================================================

public class SessionResponse extends BasicResponse implements SessionResult
{
	/**
	 * Android's Parcelable machinery uses this creator; createFromParcel goes through the Parcel
	 * constructor, and newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<SessionResponse> CREATOR
	= new Parcelable.Creator<SessionResponse>()
	  {  public SessionResponse createFromParcel(Parcel in)
	     {  return new SessionResponse(in); }
	
	     public SessionResponse[] newArray(int size)
	     {  return new SessionResponse[size]; }
	  };

	//==============================================================================================
	//  Constructors
	//==============================================================================================

	public SessionResponse(Parcel source)
	{  super(source); }

	public SessionResponse(JSONObject rawResponse)
	   throws JSONException
	{  super(rawResponse); }

	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	public ResponseType getResponseType()
	{  return ResponseType.SESSION; }

	/**
	 * Returns an empty string when the reply has no "resultCode" object, otherwise whatever
	 * optString yields for "task-id"; getTaskState does the same for "state".
	 */
	public String getTaskId()
	{  String result = "";
	
	   JSONObject resultCode = JsonUtils.optJSONObject(getRawResponse(), "resultCode");
	
	   if(resultCode != null)
	      result = JsonUtils.optString(resultCode, "task-id");
	
	   return result; }

	public String getTaskState()
	{  String result = "";
	
	   JSONObject resultCode = JsonUtils.optJSONObject(getRawResponse(), "resultCode");
	
	   if(resultCode != null)
	      result = JsonUtils.optString(resultCode, "state");
	
	   return result; }
}
