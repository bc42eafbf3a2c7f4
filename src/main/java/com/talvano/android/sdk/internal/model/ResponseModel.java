/*
 * Parses one server reply into a typed response. A reply wrapping its data in "result" is
 * unwrapped, and a reply carrying "asrResult" becomes an AsrResponse at once; otherwise the object
 * itself is parsed. A nested "resultCode" with a non-zero "value" makes an ErrorResponse, while a
 * zero or absent code picks the class from the "type" string. The typed getters return the parsed
 * response only when it is of that class, and null otherwise.
 */
package com.talvano.android.sdk.internal.model;

import android.util.Log;

import com.talvano.android.sdk.internal.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

//==================================================================================================
//
//  ResponseModel.java
//
//==================================================================================================

public class ResponseModel
{
	//==============================================================================================
	//  Private Constants
	//==============================================================================================

	private static final String TAG = "VB::SDK::ResponseModel";

	//==============================================================================================
	//  Private Data Members
	//==============================================================================================

	private JSONObject     mRawData;
	private BasicResponse  mResponse;

	//==============================================================================================
	//  Public Constructors
	//==============================================================================================

	public ResponseModel()
	{  }

	public ResponseModel(JSONObject response)
	   throws JSONException
	{  if(response.has("result"))
	      mRawData = response.getJSONObject("result");
	   else if(response.has("asrResult"))
	   {  mRawData = response;
	   
	      // The ASR branch returns before the result-code and type checks, so an "asrResult" reply
	      // never becomes an ErrorResponse here.
	      mResponse = new AsrResponse(mRawData);
	   
	      return; }
	   else
	      mRawData = response;

	   // Note, an error is defined by having a "resultCode" and a non-zero "value"

	   JSONObject resultCode = JsonUtils.optJSONObject(mRawData, "resultCode");
	   // Long.decode also accepts hex such as "0x1F" and leading-zero octal text. A "resultCode"
	   // without "value" makes getString throw JSONException.
	   Long       value      = (resultCode == null ? null : Long.decode(resultCode.getString("value")));

	   if((value != null) && (value != 0))
	      mResponse = new ErrorResponse(mRawData);

	   else
	   {  String            type = JsonUtils.optString(mRawData, "type");
	      // Example: resultCode {"value":"0"} with type "Agent Response" gives an AgentResponse.
	      BasicResponse.ResponseType responseType = decodeResponseType(type);

	      switch(responseType)
	      {  case DRIVER  : mResponse = new DriverRequest(mRawData); break;
	         case AGENT   : mResponse = new AgentResponse(mRawData); break;
	         case SESSION : mResponse = new SessionResponse(mRawData); break;

	         // An unrecognised type still yields an ErrorResponse when a resultCode with value
	         // zero is present. Without one it is logged, and the constructor throws
	         // IllegalArgumentException below.
	         default:
	            if(resultCode != null)
	               mResponse = new ErrorResponse(mRawData);
	            else
	               Log.e(TAG, "Invalid Response Type: " + type);
	      }

	      if(mResponse == null)
	         throw new IllegalArgumentException(TAG + "- Invalid Response Type: " + type); }
	}

	//==============================================================================================
	//  Private Methods
	//==============================================================================================

	private BasicResponse.ResponseType decodeResponseType(String responseType)
	{  BasicResponse.ResponseType result = BasicResponse.ResponseType.UNKNOWN;

	   // Matches are exact and case-sensitive; any other text maps to UNKNOWN.
	   if(responseType.compareTo("Agent Response") == 0)
	      result = BasicResponse.ResponseType.AGENT;
	   else if(responseType.compareTo("Driver Request") == 0)
	      result = BasicResponse.ResponseType.DRIVER;
	   else if(responseType.compareTo("Upload Data Response") == 0)
	      result = BasicResponse.ResponseType.SESSION;

	   return result; }

	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	public AgentResponse getAgentResponse()
	{  AgentResponse result = null;

	   if(mResponse instanceof AgentResponse)
	      result = (AgentResponse)mResponse;

	   return result; }

	public AsrResponse getAsrResponse()
	{  AsrResponse result = null;
	
	   if(mResponse instanceof AsrResponse)
	      result = (AsrResponse)mResponse;
	
	   return result; }

	public String getCookie()
	{  String           result = null;
	   // Needs a parsed response. The cookie lives in the response's conversation context, and
	   // null comes back when there is none.
	   ConversationContext context = mResponse.getInternalContext();

	   if(context != null)
	      result = context.getCookie();

	   return result; }

	public DriverRequest getDriverRequest()
	{  DriverRequest result = null;

	   if(mResponse instanceof DriverRequest)
	      result = (DriverRequest)mResponse;

	   return result; }

	public ErrorResponse getErrorResponse()
	{  ErrorResponse result = null;

	   if(mResponse instanceof ErrorResponse)
	      result = (ErrorResponse)mResponse;

	   return result; }

	public JSONObject getRawData()
	{  return mRawData; }

	public BasicResponse getResponse()
	{  return mResponse; }

	public BasicResponse.ResponseType getResponseType()
	{  return mResponse.getResponseType(); }

	/**
	 * -1 marks that nothing was parsed, as after the no-argument constructor.
	 */
	public long getResultValue()
	{  return (mResponse == null ? -1 : mResponse.getResultValue()); }

	public SessionResponse getSessionResponse()
	{  SessionResponse result = null;

	   if(mResponse instanceof SessionResponse)
	      result = (SessionResponse)mResponse;

	   return result; }

	public Boolean isAsrResponse()
	{  Boolean result = (getAsrResponse() != null);
	   
	   return result; }

	/**
	 * Writes the cookie into the response's conversation context; with no context the value is
	 * dropped without error.
	 */
	public void setCookie(String cookie)
	{  Log.d(TAG, "setCookie(" + cookie + ")");
	
	   ConversationContext context = mResponse.getInternalContext();
	
	   if(context != null)
	      context.setCookie(cookie); }
}
