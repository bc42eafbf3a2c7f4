/*
 * Streams recorded audio to a speech recognition server over a TLS WebSocket and turns the
 * server's JSON messages into callbacks. A caller builds the client with create, sets a chunk
 * size, calls startWebSocket, feeds audio through sendAudio, and ends with finishListening or
 * cancel. Until the connection opens, audio collects in a pending buffer. onOpen then sends the
 * request JSON, a codec header and that buffer, in that order. A ConnectionState field and whether
 * mClient is null together gate audio and AudioDone sends, and closeWebSocket is the common exit
 * that nulls the client and releases the Speex encoder. Audio and AudioDone go out on new threads
 * that lock on the client object.
 */
package com.talvano.android.sdk.internal.asr;

import android.os.Build;
import android.util.Log;

import com.talvano.android.sdk.internal.audio.capture.MultipartUploader;
import com.talvano.android.sdk.internal.model.AsrResponse;
import com.talvano.android.sdk.internal.model.BasicResponse;
import com.talvano.android.sdk.internal.model.ResponseModel;
import com.talvano.android.sdk.internal.transaction.CallbackManager;
import com.talvano.android.sdk.internal.util.JsonUtils;
import com.talvano.android.sdk.internal.util.LogUtils;
import com.talvano.android.sdk.pub.AuthUtil;
import com.talvano.android.sdk.pub.MessageHandler;
import com.talvano.android.sdk.pub.RecordingOptions;
import com.talvano.android.vbtnative.VBTSpeex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.security.SecureRandom;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class IasrClient
{
    /**
     * STARTING is set by startWebSocket, OPEN by setReady(true) in onOpen, CLOSED by
     * closeWebSocket or setReady(false), and ERROR by onError after it closes. Before
     * startWebSocket the field is null, which matches none of these.
     */
    private enum ConnectionState
    {
        STARTING, OPEN, CLOSED, ERROR
    };

    /**
     * Null until startWebSocket and again after closeWebSocket. Several threads lock on this
     * object, so each of them reads it again inside the lock before using it.
     */
    private org.java_websocket.client.WebSocketClient mClient          = null;
    /**
     * Counts header and audio bytes handed to the socket. onClose treats a nonzero value as proof
     * that audio went out.
     */
    int                mBytesSent       = 0;
    /**
     * True while a send thread is pushing chunks. It is only read to annotate the AudioDone log
     * line.
     */
    boolean            mSending         = false; 
    /**
     * Set once AudioDone is scheduled. From then on sendChunk drops audio, and nothing here resets
     * it, so one client sends at most one AudioDone.
     */
    private boolean    audioDoneSent    = false;
    /**
     * Sent as the first text frame once the socket opens.
     */
    private JSONObject mRequest;
    private int        mRate;
    /**
     * Audio held while the socket is not yet OPEN. onOpen sets it to null after flushing it, and
     * appendPendingBuffer recreates it on the next call.
     */
    private byte[]     mBuffer;
    private boolean    doneListening;     // ASR no longer listening
    private RecordingOptions.AudioEncoding mCodec;
    private String     mUrl;
    /**
     * Upper bound on the bytes of one socket send. It is set through setChunkSize.
     */
    private int        chunkSize;
    /**
     * Set by cancel. onOpen checks it to close at once instead of sending the request.
     */
    private boolean    cancelled        = false;
    /**
     * True once audio has been buffered before the socket opened. It tells onOpen that mBuffer
     * holds audio to flush.
     */
    private boolean    bufferPending    = false;
    /**
     * Set when a message carries a nonzero result code or when onClose reports an error. Callers
     * read it through getHasResult.
     */
    private boolean    hasResult;
    private String     mGrammar;
    private int        mTimeout;
    /**
     * Set by a finalResult event and cleared in onOpen. While it is true, partial results are
     * logged but not published.
     */
    private boolean    gotFinalText;
    
    
    private ConnectionState state;
    
    
    
    
    /**
     * Only the object is built here; nothing connects until startWebSocket runs. Until then
     * mClient is null, so isClosed() is true.
     */
    public static IasrClient create(String url, int rate, RecordingOptions.AudioEncoding codec, String grammar, int timeout)
    {
        IasrClient client = new IasrClient(rate, codec, grammar, timeout);
        // The URL is only used later, when startWebSocket builds the URI.
        client.mUrl = url;

        Log.d("VB::SDK::IASR", "IASR Web Socket Address: " + url);

        return client;
    }

    /**
     * chunkSize stays 0 here, and state stays null until startWebSocket runs.
     */
    private IasrClient(int nRate, RecordingOptions.AudioEncoding encoding, String grammar, int timeout)
    {
        // Starts with an empty, non-null buffer, so the first append has nothing to copy.
        resetPendingBuffer();

        mRate = nRate;
        setHasResult(false);
        mCodec = encoding;
        mGrammar = grammar;
        mTimeout = timeout;
    }

    // These files are used for saving the encoded streams for debugging only.
    File         debugFile;
    OutputStream debugOutput;

    /**
     * Every debug helper checks this flag first. While it is false, they do nothing and
     * debugOutput stays null.
     */
    boolean debugEnabled  = false;
    /**
     * Gates the per-chunk Speex encode logs, which would otherwise fire for every chunk.
     */
    boolean verboseLogging = false;
    
    int debugBytes = 0;

    /**
     * The file name is the extension, the current time in milliseconds, a dot and the extension
     * again. A failure is only logged, and debugOutput keeps its earlier value.
     */
    private void createDebugFile(String ext)
    {
        if (debugEnabled)
        {
            try
            {
                debugBytes = 0;
                debugFile = new File("/sdcard/Download", ext + new Date().getTime() + "." + ext);
                debugFile.setWritable(true);
                debugFile.setReadable(true);
                Log.d("VB::SDK::IASR", "Created temp " + ext + " file: " + debugFile.getAbsolutePath());
                debugOutput = new BufferedOutputStream(new FileOutputStream(debugFile));
            }
            catch (IOException ioe)
            {
                Log.e("VB::SDK::IASR", "Couldn't create temp " + ext + " file: " + ioe.getMessage());
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Each call allocates a new array of the combined length and copies both parts, older bytes
     * first. For example, buffered 320 bytes plus an incoming 640 gives a 960-byte buffer, so the
     * cost grows with the total audio held before the open.
     */
    private void appendPendingBuffer(byte[] incoming)
    {
        if (mBuffer == null)
        {
            mBuffer = new byte[0];
        }
        
        byte[] newbuf = new byte[mBuffer.length + incoming.length];
        System.arraycopy(mBuffer, 0, newbuf, 0, mBuffer.length);
        System.arraycopy(incoming, 0, newbuf, mBuffer.length, incoming.length);
        mBuffer = newbuf;
    }

    /**
     * An empty array is turned into an IOException and logged instead of being written. debugBytes
     * keeps the running total that closeDebugFile logs.
     */
    private void writeDebugBytes(byte[] incoming)
    {
        if (debugEnabled)
        {
            try
            {
                if (incoming.length == 0)
                    throw new IOException("data = 0");

                debugOutput.write(incoming);
                
                debugBytes += incoming.length;
                
                Log.d("VB::SDK::IASR", "Wrote debug file bytes: " + incoming.length);
            }
            catch (IOException ioe)
            {
                Log.e("VB::SDK::IASR", "Couldn't write to temp debug file: " + ioe.getMessage());
                ioe.printStackTrace();
            }
        }
    }

    private void resetPendingBuffer()
    {
        mBuffer = new byte[0];
    }

    /**
     * Acts only while the socket is OPEN and AudioDone has not been scheduled. The flag is set
     * before the thread starts, so a second call cannot schedule it again. The thread takes the
     * client lock, so it waits behind any send thread that is still pushing chunks.
     */
    private void sendAudioDone()
    {
        if (execute() && !audioDoneSent)
        {
            audioDoneSent = true;

            if (mClient != null)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        /*
                         * The web socket can be null if closeWebSocket is called
                         * from another thread.
                         */
                        if (mClient != null)
                        {
                            synchronized (mClient)
                            {
                                /*
                                 * Another check inside the synchronized
                                 * statement because the closeWebSocket may be
                                 * when we are waiting for the lock.
                                 */
                                if (mClient != null)
                                {
                                    Log.d("VB::SDK::IASR", "Sending AudioDone to webSocket." + (mSending ? " Was Still Sending" : ""));
                                    // For Speex, a terminator frame from the encoder goes out
                                    // before the text message. WAV sends only the text.
                                    switch (mCodec)
                                    {
                                        case SPEEX:
                                        {
                                            // Send the terminator
                                            byte[] terminator = VBTSpeex.CreateTerminator();
                                            mClient.send(terminator); 
                                            Log.d("VB::SDK::IASR", "Speex: Sending terminator:" + terminator.length);

                                            // And local copy
                                            writeDebugBytes(terminator);
                                        }
                                        break;

                                        case WAV:
                                            break;
                                    }

                                    // This text frame tells the server that no more audio will
                                    // follow.
                                    mClient.send("AudioDone");
                                }
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Always marks listening as done, even when the socket is already closed. It sets CLOSED
     * before taking the lock, so send threads that check state stop sending. Then it nulls
     * mClient, which keeps isClosed true from then on, even after onError replaces the state with
     * ERROR.
     */
    private void closeWebSocket()
    {
        Log.d("VB::SDK::IASR", "closeWebSocket()");
        setDoneListening(true);

        if (isClosed() == false)
        {
            state = ConnectionState.CLOSED;
            if (mClient == null)
            {
                Log.d("VB::SDK::IASR", "\nWEBSOCKET CLIENT NULL\n");
            }
            else
            {

                // Waits for any send or AudioDone thread that holds the client lock, so the close
                // does not cut into the middle of a chunk sequence.
                synchronized (mClient)
                {
                    Log.d("VB::SDK::IASR", "\nWEBSOCKET CLOSE CONNECTION");
                    try
                    {
                        if (mClient != null)
                        {
                            // Code 1000 is the normal closure. The onClose it triggers finds the
                            // state already CLOSED and returns early, so it broadcasts no error
                            // for this close.
                            mClient.getConnection().close(1000, "closing");
                            mClient = null;

                            switch (mCodec)
                            {
                                case SPEEX:
                                {
                                    // The Speex encoder is released once the connection is closed,
                                    // so the next startWebSocket initializes it again.
                                    VBTSpeex.Destroy();
                                }
                                break;

                                case WAV:
                                    break;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.d("VB::SDK::IASR", "Web socket close error.\n  message: " + e.getMessage());
                    }
                }
            }
        }
        else
        {
            Log.d("VB::SDK::IASR", "\nWEBSOCKET Already closed\n");
        }

    }

    /**
     * Null key managers mean no client certificate is offered.
     */
    private SSLContext createSslContext() throws Exception
    {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        
        // Default trust managers verify the server certificate chain
        sslContext.init(null, null, new SecureRandom());
        
        return sslContext;
    }

    /**
     * Flushes the buffered stream before closing it, so the last bytes reach the file.
     */
    private void closeDebugFile()
    {
        if (debugEnabled)
        {
            try
            {
                Log.d("VB::SDK::IASR", "TOTAL debug file bytes: " + debugBytes);
                
                debugOutput.flush();
                debugOutput.close();
            }
            catch (IOException e)
            {
                Log.e("VB::SDK::IASR", "Couldn't close temp debug file: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * onOpen sends this table when mRate is exactly 8000.
     */
    static private final byte[] wavHeader8k = new byte[] {
        0x52, 0x49, 0x46, 0x46, (byte)0x22, 0x00, 0x00, 0x00, (byte)0x57, 0x41, 0x56, 0x45, 0x66, 0x6d, 0x74, 0x20,
        0x10, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x40, 0x1f, 0x00, 0x00, (byte)0x80, 0x3e, 0x00, 0x00, 
        0x02, 0x00, 0x10, 0x00, 0x64, 0x61, 0x74, 0x61, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff
    };
        
    /**
     * onOpen sends this table for every rate other than 8000.
     */
    static private final byte[] wavHeader16k = new byte[] {
        0x52, 0x49, 0x46, 0x46, (byte)0x22, 0x00, 0x00, 0x00, (byte)0x57, 0x41, 0x56, 0x45, 0x66, 0x6d, 0x74, 0x20,
        0x10, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, (byte)0x80, 0x3e, 0x00, 0x00, 0x00, 0x7d, 0x00, 0x00, 
        0x02, 0x00, 0x10, 0x00, 0x64, 0x61, 0x74, 0x61, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff
    };        

    /**
     * Each send thread reads this value when it runs, not when sendAudio is called.
     */
    public void setChunkSize(int size)
    {
        chunkSize = size;
    }

    /**
     * Sets STARTING, builds the client with its callbacks, initializes the codec and debug file,
     * attaches a TLS socket, and starts the connection. The callbacks run later on the library's
     * own thread. requestType must not be null, because equals is called on it.
     */
    public void startWebSocket(final JSONObject request, String requestType) throws Exception
    {
        Log.d("VB::SDK::IASR", "startWebSocket()");

        // STARTING makes execute() false, so sendAudio buffers audio until onOpen runs.
        state = ConnectionState.STARTING;
        setDoneListening(false);

        mRequest = request;
        setHasResult(false);
        
        // For "asrOutput" requests the connection is closed as soon as a
        // response without a result arrives
        final boolean emulateOld = requestType.equals("asrOutput");
        
        /*
         * URI, draft, token params, timeout
         */
        mClient = new org.java_websocket.client.WebSocketClient(new URI(mUrl), new org.java_websocket.drafts.Draft_17(), AuthUtil
                .buildTokenParams(mGrammar), mTimeout)
        {
            // Runs on the library's thread when the connection ends. It first closes the debug
            // file, under the client's own lock, while mClient is still set. It then returns early
            // if the close was local, or closes locally and decides whether to report error 7.
            @Override
            public void onClose(int code, String reason, boolean remote)
            {
                Log.d("VB::SDK::IASR", "onClose(). Total bytes sent: " + mBytesSent);
                Log.d("VB::SDK::IASR", "onClose() code=" + code + " reason=" + reason);
                
                // mClient is still non-null only when closeWebSocket has not run yet. Once it has
                // run, Speex was already destroyed there, so it is not destroyed a second time
                // here.
                synchronized(this)
                {
                    if (mClient != null)
                    {
                        switch (mCodec)
                        {
                            case SPEEX:
                                closeDebugFile();
                                // closeWebSocket below destroys Speex unless the state is already CLOSED.
                                if (isClosed())
                                    VBTSpeex.Destroy();
                                break;
                                
                            case WAV:
                                closeDebugFile();
                                break;
                        }
                    }
                }
                
                if (isClosed() == true)
                {
                    Log.d("VB::SDK::IASR", "onClose() WebSocket already closed");
                    
                    return;
                }
                
                // After this, mClient is null and the state is CLOSED, so onMessage ignores
                // anything that arrives later.
                closeWebSocket();

                // 1000 is the normal closure code
                boolean isCloseOK = (code == 1000);

                Log.v("VB::SDK::IASR", "onClose() code = " + code);

                // Only a close that this handler did not start can reach here, because
                // closeWebSocket sets state to CLOSED and the early return above catches every
                // locally started close. Error 7 follows a code other than 1000, or a normal close
                // with no finalResult, no cancel and a nonzero mBytesSent.
                if ((isCloseOK == false) || ((gotFinalText == false) && (cancelled == false) && (mBytesSent > 0)))
                {
                    setHasResult(true);
                    
                    if ( isCloseOK == false )
                    {
                        Log.d("VB::SDK::IASR", "onClose() Error: code = " + code);
                    }
                    else
                    {
                        Log.d("VB::SDK::IASR", "onClose() Error: Got final text = " + gotFinalText);
                    }

                    // Example: a close with code 1006 always reports error 7. A close with code
                    // 1000 after 5000 audio bytes, with no finalResult and no cancel, also reports
                    // it. A close with code 1000 after a finalResult broadcasts nothing.
                    CallbackManager.broadcastSessionErrorAndIdle(7L, 0,
                            "No Results");
                }
            }

            // The error goes out with code 21 before the socket is closed. A null or blank
            // exception message is replaced with the fixed text below.
            @Override
            public void onError(Exception ex)
            {
                Log.d("VB::SDK::IASR", "onError().  message: " + ex.getMessage());
                String s;
                if ((s = ex.getMessage()) == null || s.trim().length() == 0)
                {
                    s = "Unknown server error";
                }

                CallbackManager.broadcastSessionErrorAndIdle(21L, 0, s);
                closeWebSocket();

                // This is set after closeWebSocket, so it replaces CLOSED and isError() reports
                // true. isClosed() also stays true, because mClient is now null.
                state = ConnectionState.ERROR;
            }

            // Ignores messages once the socket is closed. Otherwise it parses the JSON and builds
            // one ResponseModel. A partialResult is published only before a finalResult. Any other
            // event closes the socket and is broadcast when it carries a result code or a client
            // response node. Without either, it is broadcast, and asrOutput requests close first.
            @Override
            public void onMessage(String message)
            {
                Log.d("VB::SDK::IASR", "\nIn onMessage:" + message + "\n");
                if (isClosed() != true)
                {
                    try
                    {
                        JSONObject messageObj = new JSONObject(message);
                        String eventName = JsonUtils.optString(messageObj, "event");
                        
                        // Just build the response object once
                        ResponseModel mResponseModel = new ResponseModel(messageObj);
                        // Provides the utterance text for both partial and final results.
                        AsrResponse asrResponse = mResponseModel.getAsrResponse();
                        
                        boolean callbackPublished = false;
                        boolean isFinalResult = false;
                        long resultCode = 0;
                         
                        
                        /*
                         * After a finalResult, later partial results are
                         * ignored.
                         */
                        if (eventName.equalsIgnoreCase("finalResult"))
                        {
                            gotFinalText = true;
                            isFinalResult = true;
                        }
                        else
                        {
                            // The result code is read only for events other than finalResult, so a
                            // finalResult with a nonzero code does not close the socket on that
                            // account.
                            resultCode = mResponseModel.getResultValue();
                            if (resultCode != 0)
                            {
                                // Mark the result so the Request can ask for it
                                setHasResult(true);
                            }
                            
                            // A result code of 4096 ends handling of this message: no callback is
                            // sent and the socket stays open, though hasResult was already set
                            // above.
                            if (resultCode == 4096L)
                                return;
    
                            BasicResponse response = mResponseModel.getResponse();
                            if (response != null)
                            {
                                // A client response node marks the message as complete, which
                                // later closes the socket.
                                if (response.hasClientResponseNode())
                                {
                                    callbackPublished = true;
                                }
                            }
                        }

                        // partialResult
                        if (eventName.equalsIgnoreCase("partialResult"))
                        {
                            // An empty or null utterance is logged and not published.
                            String partialUtterance = asrResponse.getUtterance();
                            if (LogUtils.isNullOrEmpty(partialUtterance))
                            {
                                Log.d("VB::SDK::IASR", "partialResult is empty or null");
                            }
                            else
                            {
                                if (gotFinalText == false)
                                {
                                    Log.d("VB::SDK::IASR", "partialResult=" + partialUtterance);
    
                                    // Publish the partial result
                                    CallbackManager.broadcastResponse(mResponseModel);
    
                                    // Also posts the partial text as an intermediate-utterance
                                    // message for the uploader.
                                    MultipartUploader.postMessage(MessageHandler.MessageType.MsgIntermediateUtterance.name(), partialUtterance);
                                }
                                else
                                {
                                    Log.d("VB::SDK::IASR", "partialResult=" + partialUtterance
                                            + " but we already got final text");
                                }
                            }
                        }
                        else
                        {
                            // The socket is closed before the callback, so a listener reacting to
                            // the response already sees isClosed() as true.
                            if (callbackPublished == true || resultCode != 0) 
                            {
                                // Web socket no longer needed
                                Log.d("VB::SDK::IASR", "Message contains result or error - closing socket");
                                
                                LogUtils.logLongMessage("VB::SDK::IASR", "Message: " + message);
                                
                                closeWebSocket();

                                // Callback with message
                                CallbackManager.broadcastResponse(mResponseModel);
                            }
                            else
                            {
                                // For asrOutput requests, even a message with no result closes the
                                // connection before it is broadcast.
                                if ( emulateOld )
                                {
                                    // Disconnect from the server asap.
                                    closeWebSocket();
                                }
                                
                                // Callback with message
                                CallbackManager.broadcastResponse(mResponseModel);
                                
                                // Only for a final result, publish the
                                // utterance as intermediate text
                                if (isFinalResult)
                                {
                                    MultipartUploader.postMessage(MessageHandler.MessageType.MsgIntermediateUtterance.name(), asrResponse.getUtterance());
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // A parse or callback failure closes the socket and then broadcasts error
                        // 21 with the exception message. Unlike onError, no fallback text replaces
                        // a null message.
                        Log.d("VB::SDK::IASR", "Web socket onMessage error.\n  message: " + ex.getMessage());

                        closeWebSocket();

                        CallbackManager.broadcastSessionErrorAndIdle(21L, 0,
                                ex.getMessage());
                    }
                }
            }

            // If cancel or closeWebSocket ran while the connection was being set up, the socket is
            // closed instead of sending the request. gotFinalText is cleared first, so each
            // connection starts without a final result.
            @Override
            public void onOpen(ServerHandshake shakedata)
            {
                try
                {
                    Log.d("VB::SDK::IASR", "onOpen() State = " + state);
                    gotFinalText = false;
                    if ((cancelled) || (state == ConnectionState.CLOSED))
                    {
                        Log.d("VB::SDK::IASR", "Web socket onOpen but socket cancelled/closed");
                        closeWebSocket();
                    }
                    else
                    {
                        // State becomes OPEN after the header goes out. Order on the wire from
                        // this method: request JSON, then the codec header, then any audio
                        // buffered before the open, then AudioDone if listening already ended.

                        // Send the header to initialize the transfer
                        Log.d("VB::SDK::IASR", "Request: " + mRequest.toString());
                        // The request JSON is the first frame; the server gets the codec header
                        // only after it.
                        mClient.send(mRequest.toString());

                        switch (mCodec)
                        {
                            case SPEEX:
                            {
                                // The Speex header is built for mRate and followed by a comment
                                // packet. Both are counted in mBytesSent and copied to the debug
                                // file.
                                byte[] header = VBTSpeex.CreateHeader(mRate);
                                byte[] comment = VBTSpeex.CreateComment();

                                Log.d("VB::SDK::IASR", "Speex.CreateHeader:" + header.length + " Comment:" + comment.length);

                                mBytesSent += header.length;
                                mBytesSent += comment.length;

                                mClient.send(header);
                                mClient.send(comment);

                                writeDebugBytes(header);
                                writeDebugBytes(comment);
                            }
                            break;

                            case WAV:
                            {
                                // Only exactly 8000 selects the 8k table; any other rate, 11025
                                // for example, gets the 16k table.
                                if (mRate == 8000)
                                {
                                    mBytesSent += wavHeader8k.length;
                                    mClient.send(wavHeader8k);
                                    writeDebugBytes(wavHeader8k);
                                }
                                else
                                {
                                    mBytesSent += wavHeader16k.length;
                                    mClient.send(wavHeader16k);
                                    writeDebugBytes(wavHeader16k);
                                }
                            }
                            break;
                        }
                        
                        Log.d("VB::SDK::IASR", "Set Ready to true");

                        // This is the same lock that the synchronized sendAudio holds. A sendAudio
                        // call therefore cannot append to mBuffer between setReady and the flush.
                        // Calls that come after the block see OPEN and send directly.
                        synchronized (IasrClient.this)
                        {
                            setReady(true);

                            /*
                             * If we buffered audio until the socket was ready, we
                             * send it now after the header.
                             */
                            if ((bufferPending != false) && (mBuffer != null))
                            {
                                Log.d("VB::SDK::IASR", "Sending initial buffer: " + mBuffer.length);
                                // The state is OPEN now, so sendAudio sends the buffer through a
                                // send thread in chunks instead of buffering it again.
                                sendAudio(mBuffer);
                                bufferPending = false;
                                mBuffer = null;
                            }
                        }

                        Log.d("VB::SDK::IASR", "Finished sending initial buffer");

                        // A finishListening during STARTING sets doneListening but sends nothing,
                        // because execute() was false then. This branch sends the AudioDone that
                        // was held back.
                        if (isDoneListening() != false)
                        {
                            /*
                             * Listening already finished before the web
                             * socket was connected, so send AudioDone now.
                             */
                            sendAudioDone();
                        }                        
                        
                        // The header bytes counted above are cleared here, so they alone never
                        // make onClose report missing results.
                        mBytesSent = 0;

                    }
                }
                catch (Exception ex)
                {
                    Log.d("VB::SDK::IASR", "Web socket onOpen error.\n  message: " + ex.getMessage());
                }
            }
        };

        // Init Codec
        switch (mCodec)
        {
            case SPEEX:
                // The codec must be initialized before any audio is encoded. Its result is only
                // logged.
                boolean hr = VBTSpeex.initSpeex(mRate);
                createDebugFile("ogg");
                Log.d("VB::SDK::IASR", "SpeexInit: hr=" + hr);
                break;

            case WAV:
                createDebugFile("wav");
                break;
        }

        // Secure socket for the web socket connection
        SSLContext sslContext = createSslContext();
        // The factory comes from the context built above, so the socket uses its default trust
        // managers and fresh SecureRandom.
        SSLSocketFactory factory = sslContext.getSocketFactory();
        // The socket is created unconnected; the library connects it when connect runs.
        Socket socket = factory.createSocket();
        // On Android N and later, the HTTPS endpoint identification setting makes the TLS
        // handshake check the server's host name against its certificate. Earlier versions skip
        // this setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            SSLParameters sslParameters = ((SSLSocket) socket).getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            ((SSLSocket) socket).setSSLParameters(sslParameters);
        }
        
        // The library uses this TLS socket for the connection instead of opening its own.
        mClient.setSocket(socket);
            
        // Open the web socket
        mClient.connect();
    }

    /**
     * true maps to OPEN and false to CLOSED. Nothing here moves the state back to STARTING.
     */
    public void setReady(boolean value)
    {
        Log.d("VB::SDK::IASR", "setIsReady(" + value + ")");
        if (value)
            state = ConnectionState.OPEN;
        else
            state = ConnectionState.CLOSED;
    }

    /**
     * There are three paths. A closed socket drops the audio, a socket not yet OPEN buffers it,
     * and an OPEN socket gets a new send thread for each call. Because the method is synchronized
     * on this instance, it cannot overlap the flush block in onOpen.
     */
    public synchronized void sendAudio(final byte[] audio)
    {
        if (isClosed() == false)
        {
            // Until the socket is OPEN, audio builds up in mBuffer, and onOpen sends it after the
            // header. Audio passed while closed, or before startWebSocket set mClient, is
            // dropped.
            if (execute() == false)
            {
                // The flag tells onOpen that mBuffer has audio to flush.
                bufferPending = true;
                Log.d("VB::SDK::IASR", "IASR is NOT Ready so copy into mBuffer");
                appendPendingBuffer(audio);
                Log.d("VB::SDK::IASR", "Copied Buffer Length=" + audio.length);
            }
            else
            {
                if (audio != null && audio.length != 0)
                {
                    // Start new thread
                    Thread asrTask = new Thread(new Runnable()
                    {
                        // Checks the state again for every chunk, so a close or AudioDone partway
                        // through drops the remaining chunks. Speex encodes the chunk and returns
                        // early, which skips the shared raw send below. WAV sends the bytes
                        // unchanged.
                        void sendChunk(byte[] data)
                        {
                            if (execute() == false || isClosed() || audioDoneSent)
                            {
                                if (isDoneListening())
                                {
                                    Log.e("VB::SDK::IASR", "Web socket isDone");
                                }
                                else if (execute() == false)
                                {
                                    Log.e("VB::SDK::IASR", "Web socket not ready");
                                }
                                else
                                {
                                    Log.e("VB::SDK::IASR", "Web socket not ready or isDone or is closed");
                                }
                            }
                            else if (mClient != null)  
                            {
                                try
                                {
                                    switch (mCodec)
                                    {
                                        case SPEEX:
                                            int[] encodedSt = new int[1];
                                            int[] outLen = new int[1];
    
                                            int datalen = data.length;
                                            // frameval is 640 bytes at 16000 Hz and 320 at any
                                            // other rate. frames is only logged; for example, 3200
                                            // bytes at 16000 Hz gives 5.0.
                                            int frameval = mRate == 16000 ? 640 : 320;
                                            float frames = (float)datalen / (float)frameval;                                        

                                            if ( verboseLogging )
                                                Log.d("VB::SDK::IASR", "Speex encode: in=" + datalen + " frames=" + Float.toString(frames));
                                            
                                            // outLen and encodedSt are one-element arrays that the
                                            // native encoder fills; here they are only logged.
                                            byte[] speex = VBTSpeex.Encode(data, data.length, outLen, encodedSt);
    
                                            if ( verboseLogging )
                                                Log.d("VB::SDK::IASR", "Speex.Encoded: " + encodedSt[0] + " outlen=" + outLen[0] + " speex.len=" + speex.length);
                                            
                                            // The state is checked again, because a close or
                                            // AudioDone may have happened while the chunk was
                                            // being encoded.
                                            if (mClient != null)
                                                if (execute() && !isClosed() && !audioDoneSent)
                                                    mClient.send(speex);
    
                                            // The encoded bytes are written to the debug file and
                                            // counted even when the send above was skipped.
                                            writeDebugBytes(speex);
    
                                            mBytesSent += speex.length;
                                            
                                            return;
                                            
                                        case WAV:
                                            // The WAV case writes the raw chunk to the debug file,
                                            // then continues to the shared send below.
                                            writeDebugBytes(data);
                                            break;
                                    }
                                    
                                    if (mClient != null)
                                        if (execute() && !isClosed() && !audioDoneSent)
                                            mClient.send(data);
                                        
                                    // Counted even when the send was skipped.
                                    mBytesSent += data.length;
                                }
                                catch (Exception e)
                                {
                                    Log.e("VB::SDK::IASR", "Web socket send error.\n  message: " + e.getMessage());
                                }
                            }
                        }
                        
                        @Override
                        public void run()
                        {
                            // If the client was nulled before this thread ran, the whole call's
                            // audio is dropped.
                            if (mClient != null)
                            {
                                // Holding the client lock keeps the chunks of one call together,
                                // and keeps AudioDone and closeWebSocket from interleaving with
                                // them.
                                synchronized (mClient)
                                {
                                    // setChunkSize must be given a positive size before audio is
                                    // sent on an open socket, because the loop advances offset by
                                    // chunkSize on each pass. For example, chunkSize 1000 and 2500
                                    // bytes send chunks from offsets 0 and 1000, then the loop
                                    // stops once fewer than chunkSize bytes remain, and those
                                    // 500 bytes go out as a last, shorter chunk.
                                    if (audio.length > chunkSize)
                                    {
                                        int offset   = 0;
                                        // One buffer is reused for every full-size chunk, and each
                                        // chunk is copied into it before its send.
                                        byte[] data  = new byte[chunkSize];
                                        mSending = true;
                                        while (offset <= audio.length - chunkSize)
                                        {
                                            System.arraycopy(audio, offset, data, 0, chunkSize);
                                            offset += chunkSize;
                                            sendChunk(data);
                                        }

                                        // Bytes left over after the full chunks go out in their
                                        // own, shorter array.
                                        if (offset < audio.length)
                                        {
                                            byte[] rest = new byte[audio.length - offset];
                                            System.arraycopy(audio, offset, rest, 0, rest.length);
                                            sendChunk(rest);
                                        }
                                        
                                        mSending = false;
                                    }
                                    else
                                    {
                                        // Audio no longer than chunkSize goes out as a single
                                        // send.
                                        mSending = true;
                                        sendChunk(audio);
                                        mSending = false;
                                    }
                                }
                            }
                        }
                    });
                    
    
                    asrTask.start();
                }
                else
                {
                    // Null or empty audio on an open socket is only logged.
                    Log.e("VB::SDK::IASR", "Attempting to send null or empty Audio Buffer");
                }
            }
        }
    }

    /**
     * True only in OPEN; STARTING, CLOSED, ERROR and a null state all give false.
     */
    public boolean execute()
    {
        return (state == ConnectionState.OPEN);
    }

    public boolean isStarting()
    {
        return (state == ConnectionState.STARTING);
    }

    public void setDoneListening(boolean value)
    {
        Log.d("VB::SDK::IASR", "setIsDoneListening(" + value + ")");
        doneListening = value;
    }

    /**
     * True only after onError has run, since nothing else sets ERROR.
     */
    public boolean isError()
    {
        return (state == ConnectionState.ERROR);
    }
    
    public void setHasResult(boolean value)
    {
        hasResult = value;
    }

    public boolean isDoneListening()
    {
        return doneListening;
    }

    /**
     * This asks the library's connection, whereas execute() reads the local state. The two can
     * differ, for example inside onOpen before setReady runs.
     */
    public boolean isOpen()
    {
        return (mClient != null && mClient.isOpen() == true);
    }

    /**
     * Also true before startWebSocket and after closeWebSocket, whatever the state, because
     * mClient is null then.
     */
    public boolean isClosed()
    {
        return (state == ConnectionState.CLOSED || mClient == null);
    }
    
    
    /*
     * Marks listening as done and sends the AudioDone event to the server.
     */
    public boolean finishListening()
    {
        try
        {
            Log.v("VB::SDK::IASR", "========================");

            Log.d("VB::SDK::IASR", "Intermediate ASR doneListening called.");

            Log.v("VB::SDK::IASR", "isDone: " + isDoneListening());
            Log.v("VB::SDK::IASR", "isReady: " + execute() + "\tState: " + state.toString());
            Log.v("VB::SDK::IASR", "isClosed: " + isClosed());

            Log.v("VB::SDK::IASR", "========================");

            if (isClosed() == false)
            {
                // This is the lock that the send threads hold, so this waits until a chunk
                // sequence in progress has finished.
                synchronized (mClient)
                {
                    setDoneListening(true);
                    sendAudioDone();
                }
            }
        }
        catch (Exception ex)
        {
            Log.d("VB::SDK::IASR", "Web socket close error.\n  message: " + ex.getMessage());
        }

        return execute();
    }
    
    /**
     * The flag is set before closing, so an onOpen that has not run yet closes at once instead of
     * sending the request. No error callback is broadcast here.
     */
    public void cancel()
    {
        Log.d("VB::SDK::IASR", "cancel()");
        cancelled = true;
        
        closeWebSocket();
    }

    /**
     * Stays true once set; only startWebSocket and the constructor clear it.
     */
    public boolean getHasResult()
    {
        return hasResult;
    }
}
