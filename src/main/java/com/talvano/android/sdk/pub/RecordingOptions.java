package com.talvano.android.sdk.pub;

import android.net.Uri;

import com.talvano.android.sdk.internal.model.ModelConstants;
import com.talvano.android.sdk.pub.TalvaNoSdk.ListeningMode;
import com.talvano.android.sdk.pub.speech.BufferStream;

import java.io.IOException;
import java.io.OutputStream;

//==================================================================================================
//
//  RecordingOptions   TalvaNo,android,pub
//
//  Defines the different options used for recording.
//
//==================================================================================================

public class RecordingOptions
{
	//==============================================================================================
	//  Public Enums
	//==============================================================================================

	public enum StreamMode
	{  NONE,

	   RECORD,

	   TRANSMIT }

	//==============================================================================================
	//  Public Enums
	//==============================================================================================

	public enum AudioEncoding
	{  WAV, SPEEX }

	//==============================================================================================
	//  Private Data Members
	//==============================================================================================

	private boolean          available    = false;
	private double           gain;
	/**
	 * Never reassigned in this class. toString reports it, as in "audio/wav;rate=16000".
	 */
	private int              sampleRate   = 16000;
	private int              silenceTimeout;
	private int              maxDuration;
	private Uri              uri;

	/**
	 * A new instance listens in INTERMEDIATE mode and does not stream until told otherwise.
	 */
	private ListeningMode    listeningMode = ListeningMode.INTERMEDIATE;
	private StreamMode       streamMode    = StreamMode.NONE;
	private AudioEncoding    encoding;

	private BufferStream     recorder;

	//==============================================================================================
	//  Constructors
	//==============================================================================================

	public RecordingOptions()
	{  available = TalvaNo.getInstance().isAudioAvailable();
	   // TalvaNo must be initialized, both for the audio check above and for the Speex check in
	   // setEncoding. Audio availability is read once, here, and not refreshed.
	   gain        = 1.0;
	   maxDuration = 0;
	   // The recorder must exist before setOutputStream or getOutputStream is called, since both
	   // use it.
	   recorder    = new BufferStream();

	   // By default, 1000 ms of silence after speech submits the utterance.
	   silenceTimeout = 1000;

	   // The default encoding also goes through the SPEEX-to-WAV fallback in setEncoding.
	   setEncoding(ModelConstants.Defaults.DEFAULT_ENCODING); }

	//==============================================================================================
	//  Public Methods
	//==============================================================================================

	/**
    * Set the period of silence after speech to determine when to submit the utterance.
    *
    * @param silenceTimeoutMs - In milliseconds
    */
	public void setSilenceTimeout(int silenceTimeoutMs)
	{  silenceTimeout = silenceTimeoutMs; }

	/**
	 * Replaces the current listening mode.
	 *
    * @param listeningMode - Recognition mode.
    */
	public void setListeningMode(ListeningMode listeningMode)
	{  this.listeningMode = listeningMode; }

	/**
	 * Sets the encoding for the request.  SPEEX falls back to WAV when it is not supported.
	 *
    * @param encoding - Specifies the encoding to be used when streaming voice.
    */
	public void setEncoding(AudioEncoding encoding)
	{  this.encoding = ((encoding == AudioEncoding.SPEEX)
       && !TalvaNo.getInstance().isSpeexSupported()) ? AudioEncoding.WAV : encoding; }

	/**
	 * Sets the output stream for the request.
	 *
    * @param output - Overrides the default output stream.
    */
	public void setOutputStream(OutputStream output)
	   throws IOException
	{  recorder.setOutput(output); }

	/**
	 * Returns whether audio recording is available for the request.
	 *
    * @return - Whether audio is available.
    */
	public boolean getAvailable()
	{  return available; }

	/**
	 * Returns the configured listening mode for the request.
	 *
    * @return - The configured listening mode.
    */
	public ListeningMode getListeningMode()
	{  return listeningMode; }

	/**
	 * Returns the configured sample rate for the request.
	 *
    * @return - The configured sample rate.
    */
	public int getSampleRate()
	{  return sampleRate; }

	/**
	 * Returns the configured encoding for the request.
	 *
    * @return - The configured encoding.
    */
	public AudioEncoding getEncoding()
	{  return encoding; }

	/**
	 * Returns the configured silence timeout for the request.
	 *
    * @return - The configured silence timeout.
    */
	public int getSilenceTimeout()
	{  return silenceTimeout; }

	/**
	 * Returns the configured max duration for the request.
	 *
    * @return - The configured max duration.
    */
	public int getMaxDuration()
	{  return maxDuration; }

	/**
	 * Returns the configured output stream for the request.
	 *
    * @return - The configured output stream, or null if not redirected.
    */
	public OutputStream getOutputStream()
	{  return (recorder.isRedirected() ? recorder.getWriteStream() : null); }

	/**
	 * Returns the configured URI for the request.
	 *
    * @return - The configured URI .
    */
	public Uri getUri()
	{  return uri; }

	/**
	 * Returns the configured stream mode for the request.
	 *
    * @return - The configured stream mode.
    */
	public StreamMode getStreamMode()
	{  return streamMode; }

	/**
	 * Returns whether the request will be streamed.
	 *
    * @return - Whether the request will be streamed.
    */
	public boolean isStreaming()
	{  return (streamMode != StreamMode.NONE); }

	//==============================================================================================
	//  Deprecated Methods
	//==============================================================================================

	/**
	 * Deprecated.
	 *
    * @return - The configured gain.
    */
	@Deprecated
	public  double getGain()
	{  return gain; }

	/**
	 * Deprecated, always false.
	 *
    * @return - false.
    */
	@Deprecated
	public boolean isUnsupported()
	{  return false; }

	/**
	 * Deprecated, always 0.
	 *
    * @return - 0.
    */
	@Deprecated
	public int getUnsupportedCount()
	{  return 0; }

	/**
	 * Deprecated, always 0.
	 *
    * @return - 0.
    */
	@Deprecated
	public float getUnsupportedLevel()
	{  return 0; }

	/**
	 * Returns the audio content type with the sample rate.
	 *
    * @return - Audio content type .
    */
	@Override
	public String toString()
	{  String value;

	   // encoding must not be null here, or the switch throws NullPointerException.
	   // setEncoding(null) stores null. Every value other than SPEEX maps to "audio/wav".
	   switch(encoding)
	   {  case SPEEX:
	         value = "audio/x-speex";
	         break;

	      default:
	         value = "audio/wav";
	         break; }

	   // With the defaults this yields "audio/wav;rate=16000", or "audio/x-speex;rate=16000" for
	   // SPEEX.
	   value += (";rate=" + sampleRate);

	   return value; }
}
