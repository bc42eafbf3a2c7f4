/*
 * Declares a session service that the SDK registers through registerSessionService. Every call
 * except handleSessionResult names the transaction it belongs to. Session data arrives as a String
 * with an offset and a size, and results come back as a SessionResult, which SessionResponse
 * implements.
 */
package com.talvano.android.sdk.pub;

import android.os.IInterface;

//==================================================================================================
//
//  VoiceSessionService.java
//
//==================================================================================================

public interface VoiceSessionService extends IInterface
{
	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	public void startSession(TransactionId transactionId);

	public void stopSession(TransactionId transactionId);

	public void sendSessionData(TransactionId transactionId,
                               long          offset,
                               long          size,
                               String        data);

	public boolean handleSessionResult(SessionResult result);

	public void sendRequest(TransactionId transactionId, AgentProvider request);

	public void cancelSession(TransactionId transactionId);
}
