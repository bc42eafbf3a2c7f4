/*
 * Builds the JSON body of a text request. The constructor fixes the request type to "Send Text"
 * and the return type to "nluOutput" in its own AuthUtil parameters. Callers then add utterances,
 * set the conversation context and hand in caller options, whose culture and recognition state are
 * copied in. toJSONObject refreshes the timestamp, copies the cached context id into the client
 * header, merges the caller options' JSON with the request's own, and appends the utterances under
 * "sendText". Both setExtraOptions and setConversationContext must be called before toJSONObject,
 * which dereferences the options and the context.
 */
package com.talvano.android.sdk.internal.model;

import com.talvano.android.sdk.internal.util.JsonUtils;
import com.talvano.android.sdk.pub.AuthUtil;
import com.talvano.android.sdk.pub.ContextHandle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//==================================================================================================
//
//  RequestModel  TalvaNo.android.internal.model
//
//==================================================================================================

public class RequestModel
{
	//==============================================================================================
	//  Private Data Members
	//==============================================================================================

	private AuthUtil             mExtraOptions;
	/**
	 * Holds the request's own parameters and client header, and is created with the field so it
	 * exists before the constructor writes into it.
	 */
	private AuthUtil             mRequestParameters = new AuthUtil();
	private ArrayList<Utterance> mUtteranceArray    = new ArrayList<Utterance>();
    private ConversationContext  mConversationContext;

	//==============================================================================================
	//  Constructors
	//==============================================================================================

	public RequestModel()
	{  mRequestParameters.getRequestParams().setRequestType("Send Text");
	   mRequestParameters.getRequestParams().setReturnType("nluOutput"); }

	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	private void setCultureCode(String cultureCode)
	{  mRequestParameters.getRequestParams().setCulture(cultureCode); }

	/**
	 * Stored under "recoState" in the request params, so it reaches the JSON built from
	 * mRequestParameters.
	 */
	private void setRecoState(JSONObject recoState)
	{  mRequestParameters.getRequestParams().put("recoState", recoState); }

	public void addUtterance(String utterance, int confidence)
	{  mUtteranceArray.add(new Utterance(utterance, confidence)); }

	public ContextHandle getContext()
	{  return getInternalContext(); }

	public ConversationContext getInternalContext()
	{  return mConversationContext; }

	public AuthUtil getRequestParameters()
	{  return mRequestParameters; }

	/**
	 * Only the first utterance counts here; with none added the result is an empty string, not
	 * null.
	 */
	public String getUtterance()
	{  return mUtteranceArray.size() == 0 ? "" : mUtteranceArray.get(0).getUtterance(); }

	/**
	 * A null handle starts a fresh ConversationContext. Any other handle must be a
	 * ConversationContext, since the cast throws ClassCastException otherwise.
	 */
	public void setConversationContext(ContextHandle context)
	{  if(context == null)
	      mConversationContext = new ConversationContext();

	   else
	      mConversationContext = (ConversationContext)context; }

	/**
	 * options must not be null: its culture and recoState are read at once and copied into this
	 * request's own parameters, while the object itself is kept for the merge in toJSONObject.
	 */
	public void setExtraOptions(AuthUtil options)
	{  mExtraOptions = options;
	   setCultureCode(options.getRequestParams().getCulture());
	   setRecoState(options.getRecoState()); }

	public void setRequestType(String requestType)
	{  mRequestParameters.getRequestParams().setType(requestType); }

	public JSONObject toJSONObject()
	   throws JSONException
	{  mRequestParameters.refreshTimestamp();
	   mRequestParameters.getClientHeader().setCachedContextId(mConversationContext.getCachedContextId());

	   JSONObject request = JsonUtils.merge(mExtraOptions    .buildJson(),
                                           mRequestParameters.buildJson());
	   // The "sendText" key is left out when no utterance was added. For addUtterance("hi", 90) it
	   // becomes [{"utterance":"hi","confidence":90}], one object per utterance in the order they
	   // were added.
	   if(mUtteranceArray.size() > 0)
	   {  JSONArray utteranceArray = new JSONArray();

	      for(Utterance utterance: mUtteranceArray)
	      {  JSONObject utteranceObj = new JSONObject();
	      
	         utteranceObj.put("utterance", utterance.getUtterance() );
	         utteranceObj.put("confidence",utterance.getConfidence());
	      
	         utteranceArray.put(utteranceObj); }

	      request.put("sendText", utteranceArray); }

	   return request; }

	@Override
	public String toString()
	{  StringBuilder builder = new StringBuilder();
	
	   // A JSONException becomes "JSONError: ..." text, so toString itself never throws it.
	   try
	   {  builder.append(toJSONObject().toString()); }
	   
	   catch(JSONException error)
	   {  builder.append("JSONError: " + error.toString()); }
	   
	   return builder.toString(); }

	//==============================================================================================
	//  Private Class
	//==============================================================================================

	private class Utterance
	{
		private int    mConfidence;
		private String mUtterance;

		public Utterance(String utterance, int confidence)
		{  mUtterance  = utterance;
		   mConfidence = confidence; }

		public int getConfidence()
		{  return mConfidence; }

		public String getUtterance()
		{  return mUtterance; }
	}
}
