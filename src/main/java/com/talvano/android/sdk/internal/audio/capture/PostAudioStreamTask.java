/*
 * Runs one voice-capture session on a background thread. It opens a destination for the audio: a
 * chunked HTTP POST, a local file, a stream supplied by the caller, or the IasrClient web socket.
 * It then drives a WavAudioStreamer that records into that destination and polls until silence, a
 * result, a stop or 28 seconds. Afterwards it closes the stream, posts listening-state messages
 * through MultipartUploader and, for plain HTTP, parses the reply into a ResponseModel. The
 * constructor derives every tuning value from the session settings. execute() is the cross-thread
 * hook, and the volatile flags carry its requests to the polling loop.
 */
package com.talvano.android.sdk.internal.audio.capture;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.talvano.android.sdk.internal.asr.IasrClient;
import com.talvano.android.sdk.internal.model.ResponseModel;
import com.talvano.android.sdk.internal.request.VoiceRequest;
import com.talvano.android.sdk.internal.util.StreamUtils;
import com.talvano.android.sdk.internal.util.LogUtils;
import com.talvano.android.sdk.pub.AuthUtil;
import com.talvano.android.sdk.pub.MessageHandler;
import com.talvano.android.sdk.pub.RecordingOptions;
import com.talvano.android.sdk.pub.TalvaNoSdk;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class PostAudioStreamTask extends AsyncTask implements Task {

    private static final String TAG = "VB::SDK::PostAudioStrm";
    /**
     * Created only in the INTERMEDIATE and INTERMEDIATE_FULL listening modes and null otherwise;
     * in that case setAsr receives null.
     */
    private IasrClient iasrStreamer;
    /**
     * Opened by isDoneListening for the TRANSMIT file upload and the plain POST path, read for the
     * server reply, and dropped by isOpen.
     */
    private HttpURLConnection connection = null;
    private boolean useIasr = false;
    /**
     * Set to 28000 ms in the constructor; it caps the polling loop, measured from the moment the
     * recorder is started.
     */
    private final long timeoutMillis;
    private AuthUtil requestOptions;

    private VoiceRequest session;

    /**
     * True from the start of streamAudio until closeStream or execute() clears it; the polling
     * loop runs only while isError() reads it as true.
     */
    private volatile boolean active = false;
    /**
     * Set by execute() in barge-in mode while the run is active, and consumed by the polling loop.
     */
    private volatile boolean restartPending = false;
    /**
     * Set by a non-barge-in execute() and never cleared, so a run that starts after it is set
     * returns null without recording.
     */
    private volatile boolean stopRequested = false;
    /**
     * True when the settings report isUnsupported(); it defers opening the destination until the
     * streamer reports shouldListen().
     */
    private boolean bargeInMode = false;
    private boolean sendOnSpeech = false;

    /**
     * These four values are copied from the settings in the constructor and passed to the streamer
     * under other names: volumeLevel to setPreRollFrames, gainFactor to setSpeechThreshold,
     * noiseScale to setGain and bufferSize to setUtteranceTimeout.
     */
    private int volumeLevel = 1;
    private float gainFactor;
    private double noiseScale;
    private int bufferSize;
    /**
     * Null outside a run, because createDebugFile and closeStream both release it and null it.
     */
    private WavAudioStreamer wavStreamer = null;

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast holds because VbtRecognizer launches the task with a String[] argument.
        return streamAudio((String[])params);
    }

    /**
     * Called from VbtRecognizer.stopListening on another thread. In barge-in mode while a run is
     * active, it only asks the loop to call stopTtsAndStartStreaming once, and the run continues.
     * Otherwise it clears active, so the loop exits at its next condition check, or streamAudio
     * returns null if it has not yet started.
     */
    @Override
    public void execute() {
        if (bargeInMode && isError()){
            restartPending = true;
        }
        else {
            stopRequested = true;
            setReady(false);
        }
    }

    /**
     * Returns the parsed server reply only on the plain HTTP path. It returns an error model when
     * the recorder fails, and null when the run is cancelled, stopped early, or no reply is
     * expected.
     */
    protected ResponseModel streamAudio(String... params) {

        boolean fileExists = false;
        boolean isCancel = false;

        // A stop request from execute() that arrived before the run began ends the run here.
        setReady(true);
        if (stopRequested) {
            setReady(false);
            return null;
        }
        // Drops any restart request left over from before the run, so the first loop pass does not
        // restart streaming.
        restartPending = false;

        // In TRANSMIT mode the URI must name an existing file; isDoneListening then uploads it and
        // no recorder is created. If the file is missing, isCancel is set, so the run ends as
        // cancelled unless the IASR result check overwrites the flag.
        switch(session.getSettings().getStreamMode()) {
            case TRANSMIT:
                File f = new File(session.getSettings().getUri().toString());
                Log.d(TAG, "Transmit File exists: " + f.exists());
                if (f.exists())
                    fileExists = true;
                else
                    isCancel = true;
                break;
            case RECORD:
                break;
            default:
                break;
        }

        OutputStream out = null;
        ResponseModel postResult = null;
        Exception error = null;

        try {
            long timeout = 0;
            // Without barge-in, the destination is opened before recording so audio is written
            // from the first frame. Barge-in defers this to the loop.
            if (!bargeInMode && !sendOnSpeech) {
                //----------------------
                //Initiate Network Connection, first
                //----------------------
                Log.d(TAG, "doInBackground: _sendOnSpeech=" + sendOnSpeech
                        + " _bargeInMode=" + bargeInMode + " connect()");
                out = isDoneListening();
            }

            // An existing TRANSMIT file skips all recording, because its bytes have already been
            // copied by isDoneListening.
            if (!fileExists) {
                //-------------------
                //Initialize WavAudioStreamer
                //-------------------
                Log.d(TAG, "Create WavAudioStreamer");
                RecordingOptions.AudioEncoding encoding = session.getSettings().getEncoding();
                int silenceTimeout = session.getSettings().getSilenceTimeout();
                wavStreamer = WavAudioStreamer.getInstance(session.isRecordingEnabled(), 
                              silenceTimeout, session.getSampleRate(), encoding, session.getDuration());
                wavStreamer.setBargeIn(bargeInMode);
                wavStreamer.setTtsListen(sendOnSpeech);        //Listen & Detect while TTS is playing

                // With sendOnSpeech the pre-roll is one frame; otherwise it is volumeLevel, which
                // the constructor keeps at 1 or more.
                if (sendOnSpeech) {
                    wavStreamer.setPreRollFrames(1);
                } else {
                    wavStreamer.setPreRollFrames(volumeLevel);
                }
                wavStreamer.setSpeechThreshold(gainFactor);
                wavStreamer.setGain(noiseScale);
                wavStreamer.setUtteranceTimeout(bufferSize);

                // A recorder in INITIALIZING is prepared and started, one already READY is reused
                // as it is, and any other state ends the run with an error result.
                if (WavAudioStreamer.RecorderState.INITIALIZING == wavStreamer.getState()) {
                    wavStreamer.prepare();
                    if (!bargeInMode && !sendOnSpeech) {
                        Log.d(TAG, "_wavStreamer setDataOutputStream");
                        wavStreamer.setOutputStream(out);
                        Log.d(TAG, "_wavStreamer.prepare iASR=" + (iasrStreamer == null ? "false" : "true"));
                        wavStreamer.setAsr(iasrStreamer);

                        // Checked only on the non-deferred path, which has an output stream to
                        // close before the error model is built.
                        if (wavStreamer.getState().equals(WavAudioStreamer.RecorderState.ERROR)) {
                            //No Retry.  Do this once.
                            closeQuietly(out);
                            return createDebugFile( wavStreamer.getState().name());
                        }
                    }

                    // The start-listening message goes out on its own thread so that posting it
                    // does not hold up start().
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "sendVoiceMessage MsgStartListening");
                            MultipartUploader.postMessageType(MessageHandler.MessageType.MsgStartListening.name());
                        }
                    });
                    th.start();

                    Log.d(TAG, "_wavStreamer.start");
                    wavStreamer.start();

                    // A start that leaves the recorder in ERROR closes the stream and returns an
                    // error model, just as a failed prepare does.
                    if (WavAudioStreamer.RecorderState.ERROR == wavStreamer.getState()) {
                        Log.d(TAG, "_wavStreamer error!");
                        closeQuietly(out);
                        return createDebugFile(wavStreamer.getState().name());
                    }

                } else if (WavAudioStreamer.RecorderState.READY != wavStreamer.getState()) {
                    //No Retry.  Do this once.
                    closeQuietly(out);
                    return createDebugFile(wavStreamer.getState().name());
                }

                Log.d(TAG, "WavAudioStreamer State: " + wavStreamer.getState());
                // Taken after start(), so the 28 s limit counts recording time only and excludes
                // connection setup.
                long startTime = SystemClock.elapsedRealtime();
                boolean prepped = false;

                // Besides the timeout and a cleared active flag, the loop ends on isCancel, an
                // IASR result or a SILENT recorder.
                while (timeout < timeoutMillis && isError()) {
                    // Taken and cleared once per pass, so each barge-in execute() causes exactly
                    // one restart, even when it arrives mid-pass.
                    boolean restartNow = restartPending;
                    if (restartNow) {
                        restartPending = false;
                        wavStreamer.stopTtsAndStartStreaming();
                    }

                    // prepped makes the deferred connection open only once per run. The cached
                    // buffer is not sent when this pass also performed a restart.
                    if ((bargeInMode || sendOnSpeech) && wavStreamer.shouldListen() && !prepped) {
                        out = isDoneListening();
                        Log.d(TAG, "_wavStreamer setDataOutputStream");
                        wavStreamer.setOutputStream(out);
                        Log.d(TAG, "_wavStreamer.prepare");
                        wavStreamer.setAsr(iasrStreamer);
                        if (!restartNow) {
                            wavStreamer.sendCachedBuffer();
                        }
                        prepped = true;
                    }
                    if (useIasr) {
                        // When IASR is in use, a result from the client is treated like a cancel
                        // and ends polling.
                        isCancel = iasrStreamer.getHasResult();
                        if (isCancel)
                            break;
                    }

                    if (isCancel)
                        break;

                    long currentElapsedTime = SystemClock.elapsedRealtime();
                    // Computed before the sleep, so a pass that crosses 28000 ms still sleeps and
                    // checks for SILENT before the loop condition fails.
                    timeout = currentElapsedTime - startTime;

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }

                    // Silence is the normal end of an utterance and is not treated as a cancel.
                    if (WavAudioStreamer.RecorderState.SILENT == wavStreamer.getState()) {
                        Log.d(TAG, "Silence Detected");
                        break;
                    }
                }
            }

            // Set only when the IASR client is still not ready after the 10 s wait below.
            boolean timedOut = false;
            // Three IASR outcomes are handled. A cancel posts stop and error messages. File
            // streaming posts stop only for RECORD. Otherwise, when the recorder went SILENT while
            // execute(), isDoneListening() and isClosed() all return false, the code waits for the
            // client.
            if (useIasr) {
                if (isCancel) {
                    Log.d(TAG, "Error Detected, Send the stop-listening message");
                    MultipartUploader.postMessageType(MessageHandler.MessageType.MsgStopListening.name());
                    MultipartUploader.postMessageType(MessageHandler.MessageType.MsgListeningError.name());
                } else if (session.getSettings().isStreaming()) {
                    switch (session.getSettings().getStreamMode()) {
                        case TRANSMIT:
                            Log.d(TAG, "Transmit File exists: "
                                    + new File(session.getSettings().getUri().toString()).exists());
                            break;
                        case RECORD:
                            Log.d(TAG, "Silence Detected, Send the stop-listening message");
                            MultipartUploader.postMessageType(MessageHandler.MessageType.MsgStopListening.name());
                            break;
                        default:
                            break;
                    }
                } else if (WavAudioStreamer.RecorderState.SILENT == wavStreamer.getState()) {
                    if (!iasrStreamer.execute()
                            && !iasrStreamer.isDoneListening()
                            && !iasrStreamer.isClosed()) {

                        Log.d(TAG, "Silence Detected, Send the stop-listening message");
                        MultipartUploader.postMessageType(MessageHandler.MessageType.MsgStopListening.name());

                        Log.d(TAG, "Done listening but iASR not ready yet. Wait for N seconds?");
                        //Wait for up to N seconds for iASR to be ready, and then send the audio.

                        long start = System.currentTimeMillis();
                        // Polls every 100 ms, and start is refreshed to the current time each
                        // pass. For example, after about 100 polls start reaches end and the wait
                        // stops.
                        long end = start + 10 * 1000; //10 secs.
                        while (true){
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ie) {
                                //do nothing
                            }
                            if (iasrStreamer.execute()
                                    || iasrStreamer.isDoneListening()
                                    || iasrStreamer.isClosed()
                                    || start >= end)
                                break;
                            start = System.currentTimeMillis();
                        }

                        //Ended because of timeout?
                        if (!iasrStreamer.execute()
                            && !iasrStreamer.isDoneListening()
                            && !iasrStreamer.isClosed()) {
                            //TIMEOUT waiting for iASR.  Close the connection.
                            Log.d(TAG, "iASR still not ready yet. Cancelling.");
                            // A timed-out wait takes the cancel branch below, which disconnects
                            // and posts MsgListeningCancel.
                            timedOut = true;
                        }
                        else if (iasrStreamer.execute()
                                && !iasrStreamer.isDoneListening()
                                && !iasrStreamer.isClosed()){
                            Log.d(TAG, "iASR is now ready or closed. still sending: " + iasrStreamer.isOpen());
                            end = start + 10 * 1000; //10 secs.
                            while (true){
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ie) {
                                    //do nothing
                                }
                                if (!iasrStreamer.execute()
                                        || iasrStreamer.isDoneListening()
                                        || iasrStreamer.isClosed()
                                        || !iasrStreamer.isOpen()
                                        || start >= end)
                                    break;
                                start = System.currentTimeMillis();
                            }

                            iasrStreamer.setDoneListening(true);
                            Log.d(TAG, "iASR finished sending audio");
                        }
                    }
                }
            }

            // Always runs before any result message, and clears active. A cancel tells the IASR
            // client to cancel; otherwise the client is told to finish listening.
            closeStream(out, isCancel);

            // postResult is still null here, so every cancelled run returns null.
            // MsgListeningCancel is posted only when isCancel is false, as for a cancelled
            // AsyncTask or an IASR timeout.
            if (isCancel || isCancelled()
                    || timedOut) {
                isOpen();
                if (!isCancel) {
                    Log.d(TAG, "## Send the cancel-listening message. hasError="+isCancel+" isCancelled()="+isCancelled()+" timeout="+timedOut);
                    MultipartUploader.postMessageType(MessageHandler.MessageType.MsgListeningCancel.name());
                }
                return postResult;
            }
            Log.d(TAG, "Send the stop-listening message");
            MultipartUploader.postMessageType(MessageHandler.MessageType.MsgStopListening.name());

            // Recording to a file produces no server reply, so nothing is parsed.
            if (session.getSettings().isStreaming() &&
                    session.getSettings().getStreamMode() == RecordingOptions.StreamMode.RECORD) {
                //No result when recording to a file
            }
            else if (useIasr){
                if (timedOut) {
                    isOpen();
                    MultipartUploader.postMessageType(MessageHandler.MessageType.MsgListeningError.name());
                }
                else if (useIasr) {
                    //Check iASR results
                    if (iasrStreamer != null && iasrStreamer.getHasResult()) {
                        isOpen();
                        MultipartUploader.postMessageType(MessageHandler.MessageType.MsgListeningError.name());
                    }
                }
            }
            else {
                // Reads the HTTP response body, parses it as JSON, and attaches the VCP4 cookie
                // when one is present. Any failure leaves postResult null, and the connection is
                // dropped afterwards in either case.
                try {
                    String result = MultipartUploader.readResultString(connection);
                    JSONObject resultJSON = new JSONObject(result);
                    postResult = new ResponseModel(resultJSON);
                    Log.d(TAG, "POST-RESULT: " + result);
                    String cookie = MultipartUploader.getCookie(connection, "VCP4");
                    if (!LogUtils.isNullOrEmpty(cookie))
                        postResult.setCookie(cookie);
                    else
                        Log.d(TAG, "Null Cookie");
                } catch (Exception e) {
                    postResult = null;
                    Log.e(TAG, "Error create ResponseModel");
                }

                isOpen();
            }

            if (wavStreamer != null) {
                Log.d(TAG, "rmsDb min/max:  " + Float.toString(wavStreamer.getMinRmsDb()) + "/" + Float.toString(wavStreamer.getMaxRmsDb()));
            }

            // MsgProcessing is skipped only when the IASR socket has already closed.
            if (useIasr && iasrStreamer.isClosed()) {
                Log.d(TAG, "doInBackground() -- Socket is already closed!  Don't send the MsgProcessing");
            }
            else {
                Log.d(TAG, "doInBackground() -- Sending MsgProcessing.");
                MultipartUploader.postMessageType(MessageHandler.MessageType.MsgProcessing.name());
            }
            return postResult;
        }
        catch (Exception e1) {
            // Any exception ends the run as a cancel and returns whatever postResult held at that
            // point.
            error = e1;
        }
        String s = "Exception: " + (error == null ? "NULL" : error.getMessage());
        error.printStackTrace();
        Log.e(TAG, s);
        closeStream(out, true);

        return postResult;
    }

    public void setReady(boolean active) {
        this.active = active;
    }

    public boolean isError(){
        return this.active;
    }

    /**
     * Negative or zero settings fall back to defaults. For example, an unsupported count of 0
     * becomes 1 pre-roll frame, a level of 0 becomes a 1.4 threshold, and a gain of -2 becomes
     * 1.0.
     */
    public PostAudioStreamTask(VoiceRequest session, AuthUtil request) {

        if (session.getSettings().isUnsupported()){
            bargeInMode = true;
        }
        if (bargeInMode) {
            sendOnSpeech = false;
        }

        this.timeoutMillis = 28000L;
        this.requestOptions = request;
        this.session = session;

        volumeLevel = session.getSettings().getUnsupportedCount();
        if (volumeLevel <= 0) {
            volumeLevel = 1;
        }

        gainFactor = session.getSettings().getUnsupportedLevel();
        if (gainFactor <= 0){
            gainFactor = 1.4f;
        }
        //noise scale
        double dblGain = session.getSettings().getGain();
        if (dblGain <= 0){
            dblGain = 1.0;
        }
        noiseScale = dblGain;

        bufferSize = session.getSettings().getMaxDuration();

        RecordingOptions.AudioEncoding encoding = session.getSettings().getEncoding();

        useIasr = false;
        if (session.getSettings().getListeningMode() == TalvaNoSdk.ListeningMode.INTERMEDIATE ||
                session.getSettings().getListeningMode() == TalvaNoSdk.ListeningMode.INTERMEDIATE_FULL) {
            useIasr = true;
            String url = session.getRequestUrl(request);
            // The IASR client is built here from the request URL, sample rate, encoding, agent
            // name and timeout; its web socket is started later in isDoneListening.
            iasrStreamer = IasrClient.create(url, session.getSampleRate(), encoding, this.requestOptions.getAgentName(), request.getTimeout());
        }
    }

    //----------------------
    //Sub-routines
    //----------------------
    private ResponseModel createDebugFile (String state) {
        wavStreamer.release();
        wavStreamer = null;
        String errMsg = "_wavStreamer Error. State =" + state;
        String json = MultipartUploader.buildErrorResult(-1, errMsg);
        isOpen();
        Log.d(TAG, "PostAudioStreamTask doInBackground State NOT Ready");
        ResponseModel postResult = null;

        try {
            JSONObject resultJSON = new JSONObject(json);
            postResult = new ResponseModel(resultJSON);
        }
        catch (Exception e) {
            Log.e(TAG, "Error create postResult");
        }

        return postResult;
    }

    private void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
                Log.d(TAG, "Close AudioStream Error");
            }
        }
    }

    /**
     * Opens the audio destination, trying in order a stream already in the settings, file
     * streaming, the IASR web socket, and a plain chunked POST. It returns null in AUDIO_ONLY
     * mode, on the IASR path, for an unknown stream mode, or after a logged exception.
     */
    private OutputStream isDoneListening() {
        Log.d(TAG, "connect()");

        OutputStream out = null;

        if (session.getSettings().getListeningMode() == TalvaNoSdk.ListeningMode.AUDIO_ONLY){
            Log.d(TAG, "connect() AUDIO ONLY");
        }
        else {
            try {
                JSONObject request = session.buildRequestJson(requestOptions);
                Log.d(TAG, "REQUEST JSON:" + request.toString());

                String requestUrl = null;

                if (session.getSettings().getOutputStream() != null) {
                    Log.d(TAG, "connect() hasOutputStream");
                    out = session.getSettings().getOutputStream();
                } else if (this.session.getSettings().isStreaming()) {
                    Log.d(TAG, "connect() hasFileOptions");
                    String filePath = this.session.getSettings().getUri().toString();
                    switch (this.session.getSettings().getStreamMode()) {
                        case TRANSMIT:
                            requestUrl = session.getRequestUrl(requestOptions);
                            Log.d(TAG, "Streaming file audio to: " + requestUrl);
                            connection = MultipartUploader.openChunkedPostConnection(requestUrl, requestOptions.getAgentName());
                            out = new BufferedOutputStream(connection.getOutputStream());
                            // For TRANSMIT the whole file is copied synchronously after the JSON
                            // and audio headers; the closing multipart boundary is written later
                            // by closeStream.
                            MultipartUploader.writeJsonAndAudioHeaders(out, request);
                            FileInputStream audioStream = new FileInputStream(filePath);
                            try {
                                StreamUtils.copy(audioStream, out);
                            } finally {
                                audioStream.close();
                            }
                            break;
                        case RECORD:
                            Log.d(TAG, "Streaming audio to file: " + filePath);
                            out = new FileOutputStream(filePath);
                            break;
                        default:
                            out = null;
                            break;
                    }
                } else if (useIasr) {
                    Log.d(TAG, "connect() useIASR -- Streaming audio to websocket");
                    iasrStreamer.startWebSocket(request, requestOptions.getReturnType());
                    out = null;
                } else {
                    requestUrl = session.getRequestUrl(requestOptions);
                    Log.d(TAG, "connect() -- Streaming audio to: " + requestUrl);
                    connection = MultipartUploader.openChunkedPostConnection(requestUrl, requestOptions.getAgentName());
                    // The connection's stream is also stored in the settings, so a later call with
                    // the same settings takes the first branch and returns this stream.
                    session.getSettings().setOutputStream(connection.getOutputStream());
                    out = session.getSettings().getOutputStream();

                    MultipartUploader.writeJsonAndAudioHeaders(out, request);
                }
            }
            catch (Exception e) {
                Log.d(TAG, "Connect Error", e);
            }
        }

        return out;
    }

    /**
     * Drops the remote side: it cancels the IASR client, or otherwise disconnects and forgets the
     * HTTP connection.
     */
    private void isOpen() {
        Log.d(TAG, "disconnect()");
        if (useIasr) {
            iasrStreamer.cancel();
        } else {
            if (connection != null) {
                connection.disconnect();
            }
            connection = null;
        }
    }

    private void closeStream(OutputStream out, boolean isCancel) {
        Log.d(TAG, "close() - iscancel = " + isCancel);

        try {
            // Clearing active first makes a later execute() take the stop branch rather than
            // request a restart.
            setReady(false);

            if (wavStreamer != null) {
                wavStreamer.stop();
                wavStreamer.release();
                wavStreamer = null;
            }

            if (useIasr) {
                if (isCancel) {
                    iasrStreamer.cancel();
                } else {
                    iasrStreamer.finishListening();
                }

            } else {
                if (out != null) {
                    Log.d(TAG, "Call Close DataStream");
                    // The multipart end is written for TRANSMIT uploads and for plain POSTs; a
                    // RECORD file is only flushed and closed.
                    if (session.getSettings().isStreaming()) {
                        switch (session.getSettings().getStreamMode()) {
                            case TRANSMIT:
                                MultipartUploader.writeMultipartEnd(out);
                                break;
                            case RECORD:
                                break;
                        }
                    } else {
                        MultipartUploader.writeMultipartEnd(out);
                    }
                    out.flush();
                    out.close();
                }
                System.gc();
            }
        } catch (Exception e) {
            Log.d(TAG, "Close AudioStream Error");
        }
    }
}
