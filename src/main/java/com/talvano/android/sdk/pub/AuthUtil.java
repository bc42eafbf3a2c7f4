/*
 * Carries the per-client settings used to make requests: the base URL, timeout, agent name,
 * recognition state and account, plus the request params and client header through RequestOptions.
 * The credentialed constructor requires a non-empty base URL and applies the 5000 ms minimum
 * timeout. The no-argument constructor leaves baseUrl and timeout unset. RequestModel copies the
 * culture and recognition state from an instance of this class into its own parameters.
 */
package com.talvano.android.sdk.pub;

import android.util.Log;

import com.talvano.android.sdk.internal.util.LogUtils;

import java.security.InvalidParameterException;
import java.util.HashMap;

import org.json.JSONObject;

public class AuthUtil extends RequestOptions
{
	//==============================================================================================
	//  Private Data Members
	//==============================================================================================

	private String     agentName;
	private String     baseUrl;
	private JSONObject recoState;
	private int        timeout;
	private Account    account;

	//==============================================================================================
	//  Constructors
	//==============================================================================================

	public AuthUtil()
	{  }

	public AuthUtil(Credentials credentials, String baseUrl)
	{  super(credentials);

	   if(LogUtils.isNullOrEmpty(baseUrl))
	      throw new InvalidParameterException("baseUrl cannot be empty");

	   // A trailing slash is ensured so paths can be appended: "host/api" becomes "host/api/",
	   // while "host/api/" is kept as is.
	   this.baseUrl = (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");

	   setTimeout(5000); }

	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	public static HashMap<String, String> buildTokenParams(String token)
	{  HashMap<String,String> params = new HashMap<String, String>();

	   // A null token is sent as an empty "token" value instead of being left out.
	   if (token == null) {token = "";}

	   params.put("token", token);

	   return params; }

	public JSONObject getRecoState()
	{  return recoState; }

	// The timeout never goes below 5000
	public void setTimeout(int timeout)
	{  this.timeout = timeout;

	   // Example: setTimeout(3000) stores 5000, while setTimeout(8000) stores 8000.
	   if(this.timeout < 5000)
	      this.timeout = 5000; }

	/**
	 * Writes the id into both the request params and the client header, so the two stay in step.
	 */
	public void setTransactionId(TransactionId transactionId)
	{  getRequestParams().setTransactionId(transactionId);
	   getClientHeader().setTransactionId(transactionId); }

	/**
	 * Replaces any earlier recognition state with {"name": recoName}. A failing put is only
	 * logged, which leaves an empty object as the state.
	 */
	public void setRecoName(String recoName)
	{  JSONObject value = new JSONObject();

	   try
	   {  value.put("name", recoName); }

	   catch(Exception e)
	   {  Log.e("VB::SDK", "setRecoState(String)", e); }

	   setRecoState(value); }

	public void setRecoState(JSONObject recoState)
	{  this.recoState = recoState; }

	public String getBaseUrl()
	{  return baseUrl; }

	public void setReturnType(String returnType)
	{  getRequestParams().setReturnType(returnType); }

	public String getReturnType()
	{  return getRequestParams().getReturnType(); }

	public void setAgentName(String agentName)
	{  this.agentName = agentName; }

	public int getTimeout()
	{  return timeout; }

	public String getAgentName()
	{  return agentName; }

	/**
	 * The app id names the tenant, whose lower-cased form is the path segment after the service
	 * in the request URL, so it must be URL-safe.
	 */
	public void setAppId(String appId)
	{  getOrCreateAccount().tenant = appId; }

	public void setClientName(String clientName)
	{  getOrCreateAccount().clientName = clientName; }

	/**
	 * Null until setAppId or setClientName is called.
	 */
	public Account getAccount()
	{  return account; }

	/**
	 * Creates the account on first use, so setAppId and setClientName write into the same
	 * instance.
	 */
	private Account getOrCreateAccount()
	{  if(account == null)
	      account = new Account();

	   return account; }

	//==============================================================================================
	//  Inner Classes
	//==============================================================================================

	/**
	 * The client account the requests are made for: its tenant (the app id) and display name.
	 */
	public static class Account
	{
		private String tenant;
		private String clientName;

		public String getTenant()
		{  return tenant; }
	}
}
