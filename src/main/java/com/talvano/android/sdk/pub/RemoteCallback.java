/*
 * Receives agent updates, events and messages from the server. Updates and events come with the
 * raw JSON, while messages come as a plain String. Each method returns a boolean, and the
 * interface extends IInterface.
 */
package com.talvano.android.sdk.pub;

import android.os.IInterface;

import org.json.JSONObject;

//==================================================================================================
//
//  RemoteCallback  TalvaNo.android.pub
//
//  Callback functions for server responses.
//
//==================================================================================================

public interface RemoteCallback extends IInterface
{
	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	public boolean onAgentUpdate(AgentTarget target, JSONObject update);

	public boolean onAgentEvent(AgentEvent event, JSONObject update);

	public boolean onAgentMessage(AgentMessage message, String update);
}
