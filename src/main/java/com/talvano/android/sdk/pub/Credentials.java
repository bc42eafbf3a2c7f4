/*
 * Holds the four identifiers sent in the request header: the client id and session id taken from
 * the SDK instance, and the app id and user id given by the caller. The constructor rejects the
 * object if any of the four is null, but empty strings are accepted.
 * RequestOptions.RequestHeader.setCredentials copies each of them into the header.
 */
package com.talvano.android.sdk.pub;

import java.security.InvalidParameterException;

//==================================================================================================
//
//  Credentials.java
//
//  Class used to store the unique identifiers used for a user.
//
//==================================================================================================

public class Credentials
{
	//==============================================================================================
	//  Private Data Members
	//==============================================================================================

	private String id;
	private String appId;
	private String sessionId;
	private String userId;

	//==============================================================================================
	//  Constructors
	//==============================================================================================

	public Credentials(String appId, String userId)
	{  id        = TalvaNo.getInstance().getClientId();
	   // The client and session ids come from the SDK instance. TalvaNo must therefore be
	   // initialized, or getInstance throws IllegalStateException.
	   sessionId = TalvaNo.getInstance().getSessionId();
	
	   this.appId  = appId;
	   this.userId = userId;
	
	   // The check runs after assignment, so it covers the ids from the SDK as well as the
	   // caller's values; any null throws InvalidParameterException.
	   if((id        == null)
	   || (this.appId  == null)
	   || (sessionId == null)
	   || (this.userId == null))
	      throw new InvalidParameterException("Invalid VBCredentials"); }

	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	public String getId()
	{  return id; }

	public String getAppId()
	{  return appId; }

	public String getSessionId()
	{  return sessionId; }

	public String getUserId()
	{  return userId; }

	@Override
	public String toString()
	{  String value = "id: [";

	   // Prints the values in field order, such as "id: [c1, a1, s1, u1]", with a null shown as
	   // "null".
	   value += (id        + ", ");
	   value += (appId     + ", ");
	   value += (sessionId + ", ");
	   value += (userId);
	   value += "]";

	   return value; }
}
