/*
 * Adapts TalvaNo recognition sessions to Android's RecognitionListener model. startSession
 * registers three callback objects with the TalvaNo singleton, each using the same per-session
 * Binder as its identity, and then hands the session the auth options. Results and errors arrive
 * through these callbacks, are repacked into Message Bundles tagged with a msgType name, and are
 * posted to a RecognitionHandler. That handler delivers them to the listener given through
 * setListener.
 */
package com.talvano.android.sdk.pub.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.talvano.android.sdk.internal.asr.RecognitionHandler;
import com.talvano.android.sdk.internal.util.DeviceSupport;
import com.talvano.android.sdk.pub.AgentProvider;
import com.talvano.android.sdk.pub.AuthUtil;
import com.talvano.android.sdk.pub.MessageHandler;
import com.talvano.android.sdk.pub.RecognitionCallback;
import com.talvano.android.sdk.pub.RecognitionResult;
import com.talvano.android.sdk.pub.RecordingOptions;
import com.talvano.android.sdk.pub.SessionHandler;
import com.talvano.android.sdk.pub.SessionResult;
import com.talvano.android.sdk.pub.TransactionId;
import com.talvano.android.sdk.pub.TalvaNo;
import com.talvano.android.sdk.pub.TalvaNoSdk;
import com.talvano.android.sdk.pub.VoiceSessionService;

import org.json.JSONObject;

/**
 * Forwards TalvaNo recognition results and errors to a RecognitionListener.
 */
public class SpeechRecognizer2
{
	/**
	 * Replaced on each startSession and returned by every callback's asBinder; null means no
	 * callbacks are currently registered.
	 */
	private Binder binder;
	private SessionHandler session;
	private RecognitionHandler handler;
	/**
	 * Set only by create; startListening refuses to start while it is null.
	 */
	private AuthUtil options;
	
	private final MessageHandler serviceCallback = new MessageHandler()
	{
		@Override
		public IBinder asBinder()
		{
			return SpeechRecognizer2.this.binder;
		}

		@Override
		public boolean handleMessage(MessageType msgType, Message message)
		{
			// Service messages pass to the handler unchanged, unlike results and errors, which are
			// rebuilt into Bundles.
			handler.sendMessage(message);
			return true;
		}
	};
	
	private final RecognitionCallback resultCallback = new RecognitionCallback()
	{
		
		@Override
		public IBinder asBinder()
		{
			return SpeechRecognizer2.this.binder;
		}

		@Override
		public boolean onRecognitionResult(RecognitionResult result,
				JSONObject reserved)
		{
			Log.d("VB::SpeechRecognizer", "onData() - Utterance: " + result.getUtterance());
			
			Bundle results = new Bundle();
		
			results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, result.getStringArrayList());
			
			// Unboxes the scores into a primitive array in list order so they line up with the
			// utterance strings; for example, [0.9, 0.4] becomes {0.9f, 0.4f}.
			float[] flScores = new float[result.getScoreList().size()];
			int index=0;
			for (Float score : result.getScoreList())
			{
				flScores[index++] = score;
			}
			results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES,flScores);
			
			// The msgType tag lets the handler tell a final result from an intermediate one.
			if (result.isFinalResult())
			{
				results.putString("msgType", MessageHandler.MessageType.MsgResults.name());
			}
			else
			{
				results.putString("msgType", MessageHandler.MessageType.MsgIntermediateUtterance.name());
			}
			
			Message msg = Message.obtain();
		    msg.setData(results);
		    handler.sendMessage(msg);
		
	    	return true;
		}
	};
	
	private final VoiceSessionService errorCallback = new VoiceSessionService()
	{
		// Reports session errors to the listener as a listening error
		@Override
		public void sendSessionData(TransactionId transactionId, long messageId, long type, String json)
		{
			Log.e("VB::SpeechRecognizer", "=====\nerrorCode: " + messageId + "\nerror: " + type + "\n" + json + "\n=====");
			
			Bundle error = new Bundle();
			error.putString("msgType", MessageHandler.MessageType.MsgListeningError.name());
			// The messageId is narrowed to an int and reported as the error code; type and json
			// are only logged.
			error.putInt("error", (int) messageId);
			
			Message msg = Message.obtain();
			msg.setData(error);
			handler.sendMessage(msg);
		}

		@Override
		public void sendRequest(TransactionId transactionId, AgentProvider requestAgent)
		{
			
		}
		
		@Override
		public boolean handleSessionResult(SessionResult results)
		{
			return false;
		}

		@Override
		public IBinder asBinder()
		{
			return SpeechRecognizer2.this.binder;
		}

		@Override
		public void startSession(TransactionId transactionId)
		{
			Log.d("VB::SpeechRecognizer", "onSessionComplete()");
					
		}

		@Override
		public void stopSession(TransactionId transactionId)
		{
		
		}

		@Override
		public void cancelSession(TransactionId transactionId)
		{
		
		}

	};

	public static SpeechRecognizer2 create(Context context, AuthUtil options)
	{
		SpeechRecognizer2 sr = new SpeechRecognizer2(context);
		sr.options = options;
		return sr;
	}
	
	public static boolean isAvailable(Context context)
	{
		// Requires both an initialized SDK and a supported device.
		return TalvaNo.isInitialized() && DeviceSupport.isSupported(context);
	}
	
	private SpeechRecognizer2(Context context)
	{
		this.handler = new RecognitionHandler();
	}	

	
	private void unregister()
	{
		// Callbacks are only registered once a binder exists, so unregistering is skipped before
		// the first session; the binder is cleared either way.
		if (this.binder != null)
		{
			TalvaNo.getInstance().unregisterMessageHandler(this.serviceCallback);
			TalvaNo.getInstance().unregisterRecognitionCallback(this.resultCallback);
			TalvaNo.getInstance().unregisterSessionService(this.errorCallback);
		}
		
		this.binder = null;
	}
	
	public void cancel()
	{
		if (this.session!=null)
		{
			// Resets and drops the active session; the registered callbacks stay in place until
			// the next startSession unregisters them.
			this.session.reset();
		}
		
		this.session = null;
	}

	public void startListening(Intent serviceRequest)
	{
		RecordingOptions options = new RecordingOptions();
		// EXTRA_PARTIAL_RESULTS defaults to true when absent; true selects INTERMEDIATE and false
		// selects INTERMEDIATE_FULL.
		options.setListeningMode(serviceRequest.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
				? TalvaNoSdk.ListeningMode.INTERMEDIATE : TalvaNoSdk.ListeningMode.INTERMEDIATE_FULL);
		// The silence timeout is only overridden when the intent carries the extra; otherwise the
		// RecordingOptions default applies.
		if (serviceRequest.hasExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS))
		{
			options.setSilenceTimeout(serviceRequest.getIntExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1000));
		}

		SessionHandler session = TalvaNo.getInstance().createRequest(options);
		startListening(serviceRequest, session);
	}
	
	public void startListening(Intent serviceRequest, SessionHandler session)
	{
		if (this.options != null)
		{
			startSession(serviceRequest, session, this.options);
		}
		else
		{
			// Reached only when create was given null options.
			throw new IllegalStateException("Missing Request Options");
		}
	}
	
	public void startSession(Intent serviceRequest, SessionHandler session, AuthUtil options)
	{	
		// Must run before the binder is replaced, because unregister checks the old binder to
		// decide whether the earlier callbacks were registered.
		unregister();
		
		this.binder = new Binder();
		
		TalvaNo.getInstance().registerMessageHandler(this.serviceCallback);
		TalvaNo.getInstance().registerRecognitionCallback(this.resultCallback);
		TalvaNo.getInstance().registerSessionService(errorCallback);

		// The session is stored before handleRequest so that cancel can reset it even while the
		// request is running.
		this.session = session;
		session.handleRequest(options);
	}
	
	// Provide a RecognitionListener to field message events
	public void setListener(RecognitionListener listener)
	{	
		// The handler delivers every result, error and service message posted by the callbacks to
		// this listener.
		this.handler.setListener(listener);
	}
}
