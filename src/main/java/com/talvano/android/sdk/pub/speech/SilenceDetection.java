package com.talvano.android.sdk.pub.speech;

import android.util.Log;

import com.talvano.android.vbtnative.VBTUtteranceDetection;

/**
 * Decides from per-frame native detector states when recording should stop: on end of utterance,
 * or when silence or prespeech lasts past its timeout.
 */
public class SilenceDetection extends VBTUtteranceDetection
{
	private int[] stateBuffer = new int[1];
	private int[] energyBuffer = new int[1];
	private boolean speechStarted;
	private int lastState;
	private int silenceTimeout;
	private int prespeechTimeout = 3000; // ms allowed before speech starts
	private long lastTime;

	/**
	 * Returns a new SilenceDetection object.
	 * @param mode - The mode to set for the detection.
	 * @param timeout - Life of the silence left before terminating with an end-of-speech event
	 * @return The detector, or null if the native detector could not be initialized
	 */
	public static SilenceDetection create(int mode, int timeout)
	{
		// Returns null when the native detector fails to initialize.
		return initDetector(mode,timeout) ? new SilenceDetection(timeout) : null;
	}

	private SilenceDetection(int timeout)
	{
		this.silenceTimeout = timeout;
		reset();
	}
	
	// True states signal that it is time to terminate recording due to event completion (such as end of speech)
	private boolean updateState(int newState)
	{
		boolean done = false;
		// The local keeps the previous state for the repeat check, since the field is overwritten
		// on the next line.
		int lastState = this.lastState;
		this.lastState = newState;
		
		switch (newState)
		{
			case 0: // unknown
			case 2: // speech
				break;
			case 4: // end of utterance
				done=true;
				break;
		
			// Covers silence (1), leaving speech (3), prespeech (100) and error (-1). A repeated
			// state ends recording once the time since recordTime() reaches its timeout. With
			// silenceTimeout 1000, silence entered at t=0 ends at the first frame at or after
			// t=1000.
			default:
				if (newState == lastState)
				{
					int timeout = (newState == 100) ? prespeechTimeout : silenceTimeout;
					
					long now = System.currentTimeMillis();
					if (now-this.lastTime>=timeout)
					{
						done=true;
					}
				}
				else if (newState == 1 || newState == 3)
				{
					// entering silence or leaving speech starts the timeout
					recordTime();
				}
				break;
		}
		
		return done;
	}

	private String stateName(int state)
	{
		String name;
		switch (state)
		{
			case 0:
				name = "VBT_UNKNOWN_STATE";
				break;
			case 2:
				name = "VBT_SPEECH_STATE";
				break;
			case 3:
				name = "VBT_LEAVING_SPEECH_STATE";
				break;
			case 4:
				name = "VBT_END_OF_UTT";
				break;
			case 1:
				name = "VBT_SILENCE_STATE";
				break;
			case -1:
				name = "VBT_ERROR_STATE";
				break;
			case 100:
				name = "VBT_PRESPEECH_STATE";
				break;
			default:
				name = "VBT_UNKNOWN_STATE(" + state + ")";
				break;
		}
		return name;
	}

	/**
	 * speechStarted stays true until reset(), so silence after any speech is never reported as
	 * prespeech again.
	 */
	private int normalizeState(int state)
	{
		int newState;
		
		switch (state)
		{
			case 3: // leaving speech
			case 2: // speech
			case 4: // end of utterance
				speechStarted=true;
				break;
		}
		
		// silence before any speech is reported as prespeech
		if (state == 1 && !speechStarted)
			newState = 100;
		else
			newState = state;

		return newState;
	}
	
	private void recordTime()
	{
		this.lastTime = System.currentTimeMillis();
	}

	public void setPrespeechTimeout(int value)
	{
		// Zero selects the 3000 ms default.
		this.prespeechTimeout = value==0 ? 3000 : value;	
	}
	
	public boolean isSpeaking()
	{
		// Checks the raw native state, not the normalized one.
		return this.stateBuffer[0]==2;
	}
	
	public boolean processFrame(byte[] frame, int length)
	{
		VBTUttDetectorProcessFrame(frame,length,this.stateBuffer,this.energyBuffer);
		int newState = normalizeState(this.stateBuffer[0]);
		
		Log.v("VB::SilenceDetection", "State: " 
				+ stateName(newState)
				+ ", iFrameEnergy="+this.energyBuffer[0]);
		return updateState(newState);		
	}
	
	public boolean isError()
	{
		return this.stateBuffer[0]==-1; 
	}
	
	public void reset()
	{
		VBTUttDetectorReset();
		this.stateBuffer[0] = 0;
		this.lastState = 0;
		this.speechStarted=false;
		// Starts the prespeech clock.
		recordTime();
	}	
}
