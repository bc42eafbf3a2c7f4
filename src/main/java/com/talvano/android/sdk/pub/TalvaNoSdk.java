/*
 * Declares the SDK entry point that TalvaNo.getInstance returns. It covers request creation,
 * identity and audio capability queries, and registration of recognition callbacks, session
 * services and message handlers. Credentials reads the client and session ids from it,
 * RecordingOptions reads audio and Speex support, and the request header reads the Context.
 * release is what TalvaNo.shutdown calls before dropping the instance.
 */
package com.talvano.android.sdk.pub;

import android.content.Context;

//==================================================================================================
//
//  TalvaNoSdk.java
//
//  Interface of the TalvaNo SDK
//
//==================================================================================================

public interface TalvaNoSdk
{
	//==============================================================================================
	//  Public Enumerations
	//==============================================================================================

	public enum ListeningMode
	{  STANDARD,

	   /**
	    * RecordingOptions starts with this mode.
	    */
	   INTERMEDIATE,

	   INTERMEDIATE_FULL,

	  ALTERNATE,

	  AUDIO_ONLY
	}
	
	/**
	 * TalvaNo.initialize reports 0 here at once when the SDK is already initialized.
	 */
	public interface InitCallback
	{  void onInitResult(int errCode); }

	/**
	 * SystemSettings stores these lowercased as "temp_units" and treats a missing value as
	 * IMPERIAL.
	 */
	public enum TemperatureUnit
	{  UNKNOWN, IMPERIAL, METRIC }

	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	SessionHandler createRequest(RecordingOptions recordOpt);

	Context getContext();

	String getClientId();

	String getSessionId();

	boolean isAudioAvailable();

	boolean isSpeexSupported();

	public boolean registerRecognitionCallback(RecognitionCallback callback)
	   throws IllegalStateException;

	public boolean registerSessionService(VoiceSessionService service)
	   throws IllegalStateException;

	public boolean registerMessageHandler(MessageHandler handler)
	   throws IllegalStateException;

	public boolean unregisterRecognitionCallback(RecognitionCallback callback)
	   throws IllegalStateException;

	public boolean unregisterSessionService(VoiceSessionService service)
	   throws IllegalStateException;

	public boolean unregisterMessageHandler(MessageHandler handler)
	   throws IllegalStateException;

	void release();
}
