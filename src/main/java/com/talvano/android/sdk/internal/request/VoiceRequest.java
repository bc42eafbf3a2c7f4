/*
 * Starts and stops speech listening for one request, choosing the recognizer from the listening
 * mode held in RecordingOptions. BaseVoiceRequest.handleRequest sets the transaction id and then
 * calls doExecute. doExecute starts RecognitionManager for ALTERNATE mode and VbtRecognizer for
 * any other mode, and reset stops the recognizer for the current mode. getRequestUrl uses the same
 * mode to pick the protocol and service path.
 */
package com.talvano.android.sdk.internal.request;

import android.util.Log;

import com.talvano.android.sdk.internal.asr.RecognitionManager;
import com.talvano.android.sdk.internal.audio.capture.MultipartUploader;
import com.talvano.android.sdk.internal.audio.capture.VbtRecognizer;
import com.talvano.android.sdk.internal.model.RequestModel;
import com.talvano.android.sdk.internal.transaction.CallbackManager;
import com.talvano.android.sdk.pub.AuthUtil;
import com.talvano.android.sdk.pub.MessageHandler;
import com.talvano.android.sdk.pub.RecordingOptions;
import com.talvano.android.sdk.pub.TalvaNo;
import com.talvano.android.sdk.pub.TalvaNoSdk;

/**
 * This Voice Request class is responsible for kicking off and executing the voice
 * recording/transcription request.
 * 
 */
public class VoiceRequest extends BaseVoiceRequest
{
	private RecordingOptions settings;

	public VoiceRequest(RequestModel model,RecordingOptions settings){
		super(model);
		this.settings = settings;
	}

	/**
	 * This method is used to reset the VoiceRequest to its default state.
	 */
	@Override
	public void reset()
	{
		if(settings.getListeningMode() == TalvaNoSdk.ListeningMode.ALTERNATE){
			RecognitionManager.getInstance().stopListening();
		}else{
			// Stop standard and intermediate listening
			VbtRecognizer.getInstance().stopListening();
		}
	}

	/**
	 * Returns whether recording is enabled in the settings of the voice request.
	 */
	public boolean isRecordingEnabled()
	{
		return settings.getAvailable();
	}

	@Override
	protected boolean doExecute(AuthUtil options)
	{
		boolean result = false;
		// Speex is refused when the SDK reports no support. The method then returns false without
		// broadcasting progress or starting any recognizer.
		if((settings.getEncoding() == RecordingOptions.AudioEncoding.SPEEX) && !TalvaNo.getInstance().isSpeexSupported()){
			Log.e("VB::SDK::VBVoiceRequest", "Speex encoding is not available");
			MultipartUploader.postMessage(
	        		MessageHandler.MessageType.MsgListeningError.name(),
	        		"Speex encoding is not available");
			result = false;
		}else{
			// Switch to standard listening when streaming in transmit mode with another ASR type
			if(settings.isStreaming() && 
					(settings.getStreamMode() == RecordingOptions.StreamMode.TRANSMIT) && 
					settings.getListeningMode() != TalvaNoSdk.ListeningMode.STANDARD){
				Log.i("VB::SDK::VBVoiceRequest", "Changing ASRType from " + settings.getListeningMode() + " to " + TalvaNoSdk.ListeningMode.STANDARD);
				// This changes the settings object itself, so later calls to reset, getRequestUrl
				// and getSettings also see STANDARD.
				settings.setListeningMode(TalvaNoSdk.ListeningMode.STANDARD);
			}
			// Broadcast listening progress
			CallbackManager.broadcastSessionProgress2(this.getTransactionId(), CallbackManager.SessionState.LISTENING);
			if(settings.getListeningMode() == TalvaNoSdk.ListeningMode.ALTERNATE){
				RecognitionManager.getInstance().startListening(this, options);
			}else{
				 VbtRecognizer.getInstance().startStreaming(this, options);
			}
			// True means listening was started, not that recognition succeeded.
			result = true;
		}
		return result;
	}

	public double getDuration()
	{
		return settings.getUnsupportedLevel();
	}

	public String getRequestUrl(AuthUtil options)
	{
		String protocol = "https://";
		if(settings.getListeningMode() == TalvaNoSdk.ListeningMode.INTERMEDIATE || 
				settings.getListeningMode() == TalvaNoSdk.ListeningMode.INTERMEDIATE_FULL){
			protocol = "wss://";
		}
		String service = "vbtsvc/";
		if(settings.getListeningMode() == TalvaNoSdk.ListeningMode.INTERMEDIATE || 
				settings.getListeningMode() == TalvaNoSdk.ListeningMode.INTERMEDIATE_FULL){
			service = "vbtsoc/";
		}
	    return this.buildUrl(options, protocol, service, "audio/json");
	}

	public int getSampleRate()
	{
		return settings.getSampleRate();
	}

	public RecordingOptions getSettings(){
		return settings;
	}
}
