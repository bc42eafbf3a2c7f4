package com.talvano.android.sdk.internal.audio.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.talvano.android.sdk.internal.asr.IasrClient;
import com.talvano.android.sdk.pub.MessageHandler;
import com.talvano.android.sdk.pub.RecordingOptions;
import com.talvano.android.sdk.pub.speech.SilenceDetection;
import com.talvano.android.vbtnative.VBTSpeex;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class for recording audio, responsible for detecting silence, and sending the resulting audio
 * over a socket or file.
 *
 */
public class WavAudioStreamer {
    private static final String TAG = "VB::SDK::WavAudioStreamer";

    /**
     * The Recorder state enumeration.
     */
    public enum RecorderState {
        /**
         * The Initializing.
         */
        INITIALIZING,
        /**
         * The Ready.
         */
        READY,
        /**
         * The Recording.
         */
        RECORDING,
        /**
         * The Error.
         */
        ERROR,
        /**
         * The Silent.
         */
        SILENT,
        /**
         * The Stopped.
         */
        STOPPED
    }

    /**
     * This value is static, so the silence level measured by one instance primes the history of
     * the next.
     */
    private static float lastRmsDb = 0;
    private final float baseRmsDb = 20; // microphone clipping db -- used for normalization
    private float maxRmsDb = -1.0F;
    private float minRmsDb = 1E06F;
    private float rmsSum;
    private float silentRmsSum;
    private float[] rmsHistory;

    private RecordingOptions.AudioEncoding mCodec = RecordingOptions.AudioEncoding.SPEEX;

    private final int primeCount = 12;
    private final int defaultGain = 1;
    private final int defaultMode = 1;
    boolean speechStarted;
    private RecorderState mState;
    private AudioRecord recorder = null;
    private IasrClient asr = null;
    private OutputStream outputStream = null;
    private boolean iASRReady = false;
    private byte[] buffer;
    private byte[] cachedBuffer;
    private int bufferSize;
    private int framesRead = 0;
    private int periodFrames;
    private int totalBytesRead;
    private int bufferIndex = 0;
    private short bitsPerSample;
    private short channels;
    private int audioSource;
    private int audioFormat;
    private int sampleRate;
    private int mSilentFrames = 0;
    private int mSpeechFrames = 0;
    private float mSilenceThreshold = 0.8F;
    private float mSpeechThreshold = 1.4F;
    private int mPreRollFrames = 10;

    private int utteranceTimeout;
    private SilenceDetection utteranceDetector;
    private boolean userTalking = false;
    private boolean nonSilentSeen = false;
    private boolean bargeIn = false;
    private boolean ttsListen = false;
    private double gain = 1.0;
    private short[] shortSamples = null;
    private float[] floatSamples = null;
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    private final AudioRecord.OnRecordPositionUpdateListener recordListener =
        new AudioRecord.OnRecordPositionUpdateListener() {
            @Override
            public void onMarkerReached(final AudioRecord recorder) {
                Log.d(TAG, "onMarkerReached()");
            }

            @Override
            public void onPeriodicNotification(final AudioRecord recorder) {
                // Big block of code...
                if (RecorderState.STOPPED != mState && RecorderState.SILENT != mState) {

                    // The cache is filled before the read below, so it holds frames up to the
                    // previous notification, not the one about to be read. It keeps mPreRollFrames
                    // * 2 buffers, or 10 when listening during TTS. Each call shifts the cache
                    // left by one buffer and puts the newest buffer at the end. Example: at 16 kHz
                    // mono a buffer is 3840 bytes, so 10 pre-roll frames give a 76800-byte cache.
                    if ((isBargeIn() && mPreRollFrames > 0 && userTalking) || isTtsListen()) {
                        // cache buffer for barge-in...

                        int preRollCount = mPreRollFrames * 2;
                        if (isTtsListen()) {
                            preRollCount = 10;
                        }

                        if (cachedBuffer == null
                            || cachedBuffer.length != buffer.length * preRollCount) {
                            // The cache is allocated again whenever its size no longer matches
                            // the count. stopTtsAndStartStreaming clears it.
                            cachedBuffer = new byte[buffer.length * preRollCount];
                        } else {
                            // cachedBuffer size is equal to (count * buffer.size).  count is the
                            // number of buffers to cache.
                            // Move preRollFrame buffers left...
                            System.arraycopy(cachedBuffer, buffer.length, cachedBuffer, 0,
                                buffer.length * (preRollCount - 1));
                        }
                        // add latest buffer to end...
                        System.arraycopy(buffer, 0, cachedBuffer,
                            buffer.length * (preRollCount - 1), buffer.length);
                    }

                    final int numBytesRead = WavAudioStreamer.this.recorder
                        .read(buffer, 0, buffer.length); // Fill buffer


                    // read returns zero or a negative error code when nothing usable came back;
                    // the frame is dropped without touching any counters.
                    if (numBytesRead < 1) {
                        return;
                    }

                    // Apply Software Gain
                    if (gain > 1.1f) {
                        // The samples are little-endian, while ShortBuffer reads big-endian by
                        // default. Each value is byte-swapped before scaling and swapped back
                        // afterwards.
                        final ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                        final ShortBuffer buf = byteBuffer.asShortBuffer();
                        if ((shortSamples == null) || (shortSamples.length != buf.capacity())) {
                            shortSamples = new short[buf.capacity()];
                        }

                        buf.get(shortSamples);
                        if ((floatSamples == null) || (floatSamples.length != shortSamples
                            .length)) {
                            floatSamples = new float[shortSamples.length];
                        }
                        for (int k = 0; k < shortSamples.length; k++) {
                            // Example: with gain 2.0, a sample of 8192 (0.25) becomes 0.5 and is
                            // written back as 16384.
                            floatSamples[k] =
                                ((float) gain) * (Short.reverseBytes(shortSamples[k]) / 32768.0f);//-1...+1
                        }
                        for (int k = 0; k < floatSamples.length; k++) {
                            shortSamples[k] =
                                Short.reverseBytes((short) Math.max(Short.MIN_VALUE,
                                    Math.min(Short.MAX_VALUE, floatSamples[k] * 32768.0f)));
                        }
                        final ByteBuffer bufbites = ByteBuffer.wrap(new byte[shortSamples.length * 2]);
                        bufbites.asShortBuffer().put(shortSamples);
                        // While gain is on, buffer is replaced by a new array every frame, so
                        // anything holding the previous array does not see the scaled samples.
                        buffer = bufbites.array();
                    }

                    if (utteranceDetector == null) {
                        processAudio(numBytesRead);
                    } else {
                        onFrameRead(numBytesRead);
                    }
                } else {
                    Log.d(TAG, "onPeriodicNotification() - recorder stopped or silent");
                } // END OF BIG BLOCK
            }

            // Forwards a frame to the iASR engine or stream when the utterance detector is in use.
            private void onFrameRead(int numBytesRead) {
                if (!getState().equals(RecorderState.RECORDING)) {
                    return;
                }

                totalBytesRead += buffer.length;
                framesRead = framesRead + 1;

                // ignore the first microphone buffer unless listening during TTS
                if ((isTtsListen() || (framesRead > 1))
                    && getState().equals(RecorderState.RECORDING)) {
                    if (getAsrEngine() != null) {
                        if (!iASRReady) {
                            iASRReady = getAsrEngine().execute();
                            if (iASRReady) {
                                Log.d(TAG, "IASR IS Ready");
                            } else if (getAsrEngine().isStarting()) {
                                return;
                            }
                        }

                        getAsrEngine().sendAudio(buffer.clone());
                    } else {
                        // fire-and-forget socket or file stream...
                        sendToStream(buffer);
                    }

                    bufferIndex = bufferIndex + 1;

                    if (utteranceDetector != null) {
                        processWithDetector(numBytesRead);
                    } else {
                        sendWavBuffer(numBytesRead);
                    }
                }
            }

            private boolean sendWavBuffer(int numBytesRead) {
                // onFrameRead may occur after command to determine EOS has been sent...
                if (!getState().equals(RecorderState.RECORDING)) {
                    return false;
                }

                // clone the buffer
                byte[] data = buffer.clone();

                // send RMS notfication
                sendRmsUpdate(buffer, numBytesRead);

                // send clone of buffer to the message handler
                Bundle bundle = new Bundle();
                bundle.putString("msgType",
                    MessageHandler.MessageType.MsgWavBuffer.name());
                bundle.putByteArray("wavBuffer", data);
                Message msg = Message.obtain();
                msg.setData(bundle);

                MultipartUploader.dispatchMessage(msg);

                return true;
            }

            private void sendRmsUpdate(byte[] data, int numBytes) {
                final float rmsDB = computeRmsDb(data, numBytes);

                Bundle bundle = new Bundle();
                bundle.putString("msgType",
                    MessageHandler.MessageType.MsgChangeRms.name());
                bundle.putFloat("rmsdB", rmsDB);
                Message msg = Message.obtain();
                msg.setData(bundle);
                MultipartUploader.dispatchMessage(msg);
            }

            private float computeRmsDb(byte[] wavBuffer, int bytesRead) {
                // compute mean squared (rms)
                // convert to mag
                final float rmsDb =
                    MultipartUploader.computeAudioLevel(wavBuffer, bytesRead, 1);

                // normalize to 20
                float normalizedRmsDb = (rmsDb - baseRmsDb) / 2;

                // track min values
                minRmsDb = (rmsDb < minRmsDb) ? rmsDb : minRmsDb;

                // upper clipping at 10
                if (normalizedRmsDb > 10.0) {
                    normalizedRmsDb = (float) 10.0;
                } // upper clipping
                else if (normalizedRmsDb < -2.12) {
                    normalizedRmsDb = (float) -2.12;
                }

                return normalizedRmsDb;
            }

            private void processWithDetector(int numBytesRead) {
                // run the frame through the utterance detector
                if (utteranceDetector.processFrame(buffer, numBytesRead)) {
                    Log.d(TAG, "Silence Detected");
                    sendTerminator();
                    setState(RecorderState.SILENT);
                } else {
                    // process audio results
                    if (utteranceDetector.isSpeaking()) {
                        userTalking = true;
                        mSpeechFrames = mSpeechFrames + 1;
                        speechStarted = true;
                    } else if (utteranceDetector.isError() && !getState()
                        .equals(RecorderState.RECORDING)) {
                        return;
                    }

                    // send wav buffer...
                    sendWavBuffer(numBytesRead);
                }
            }

            // Sends the frame on, tracks RMS values, computes a z-score against the history and
            // ends the recording once enough silent frames follow.
            private void processAudio(int numBytesRead) {
                if (!getState().equals(RecorderState.RECORDING)) {
                    return;
                }

                if (numBytesRead != buffer.length) {
                    Log.d(TAG,
                        "## numBytesRead != mBuffer.length. numBytesRead=" + numBytesRead +
                            " mBuffer.length=" + buffer.length);
                }

                totalBytesRead += buffer.length;
                framesRead = framesRead + 1;

                if (isTtsListen() || (framesRead > 1)) {
                    // -----  IGNORE FIRST MICROPHONE BUFFER...
                    if (utteranceDetector == null) {
                        // The history holds at most 1024 values; reaching that many also ends the
                        // recording below.
                        if (rmsHistory == null) {
                            rmsHistory = new float[1024];
                        }
                        // fill the array of rms details...
                        if (bufferIndex < primeCount) {
                            // prime the buffer
                            if (lastRmsDb == 0) {
                                lastRmsDb = baseRmsDb;
                            }

                            for (int i = 0; i < primeCount; i++) {
                                Log.d(TAG,
                                    "processAudio() - prime mBuffer:" + bufferIndex + " with rmsDB" +
                                        " = " + lastRmsDb);
                                rmsHistory[bufferIndex] = lastRmsDb;
                                rmsSum += lastRmsDb;
                                bufferIndex = bufferIndex + 1;
                            }
                        }
                    }

                    // state may have changed since the check above.
                    if (getState().equals(RecorderState.RECORDING)) {
                        //send audio to the iASR engine...
                        if (getAsrEngine() != null) {
                            if (!iASRReady) {
                                iASRReady = getAsrEngine().execute();
                                if (iASRReady) {
                                    Log.d(TAG, "IASR IS Ready");
                                    Log.d(TAG, "Ready Buffer Length=" + buffer.length);
                                }
                            }

                            getAsrEngine().sendAudio(buffer.clone());
                        } else {
                            // fire-and-forget socket or file stream...
                            sendToStream(buffer);
                        }

                        if (utteranceDetector != null) {
                            processWithDetector(numBytesRead);
                        } else {
                            final float rmsDb = MultipartUploader.computeAudioLevel(buffer,
                                numBytesRead, 5);


                            rmsHistory[bufferIndex] = rmsDb;
                            rmsSum += rmsDb;
                            bufferIndex = bufferIndex + 1;

                            Log.v(TAG, "processAudio() - rmsDb:  " + Float.toString(rmsDb));

                            minRmsDb = (rmsDb < minRmsDb) ? rmsDb : minRmsDb;
                            maxRmsDb = (rmsDb > maxRmsDb) ? rmsDb : maxRmsDb;

                            // calculate z-score
                            float zscore = 0;
                            if (bufferIndex >= 1) {
                                float variance = 0;
                                float stdDev = 0;

                                float avg = rmsSum / bufferIndex;
                                for (int i = 0; i < bufferIndex; i++) {
                                    variance += Math.pow(rmsHistory[i] - avg, 2);
                                }
                                variance = variance / bufferIndex;
                                stdDev = (float) Math.sqrt(variance);

                                // When every history value is equal, stdDev is zero. The division
                                // then gives infinity, or NaN when rmsDb equals the mean, and NaN
                                // counts as silent.
                                zscore = Math.abs(rmsDb - avg) / stdDev;

                                // track silence...
                                if (zscore > mSilenceThreshold) {
                                    Log.v(TAG, "processAudio() - NOT silent val:" + zscore +
                                        " rmsDB=" + rmsDb);
                                    mSilentFrames = 0;
                                    mSpeechFrames = mSpeechFrames + 1;
                                    nonSilentSeen = true;
                                    silentRmsSum = 0;

                                    if (!userTalking) {
                                        if (zscore > mSpeechThreshold) {
                                            userTalking = true;
                                        }
                                    }
                                } else {
                                    // mSilenceThreshold or lower
                                    Log.v(TAG, "processAudio() - SILENT val:" + zscore + " rmsDB="
                                        + rmsDb);
                                    mSilentFrames = mSilentFrames + 1;
                                    silentRmsSum += rmsDb;
                                    mSpeechFrames = 0;
                                }

                                // barge in...
                                boolean isSilent = false;

                                // With barge-in or TTS listening on, the first frame that counts
                                // as talking cancels TTS. It is sent again on every later talking
                                // frame.
                                if ((isBargeIn() || isTtsListen())) {
                                    if (userTalking) {
                                        cancelTts();
                                    }
                                }

                                // Without barge-in or TTS listening, silence alone can end the
                                // recording. With either one on, silence ends it only after the
                                // user has talked.
                                isSilent = (!isBargeIn() && !isTtsListen() || userTalking);

                                // More than 7 silent frames in a row, about 0.96 s at 120 ms per
                                // period, ends the recording.
                                if ((isSilent && mSilentFrames > 7) || bufferIndex >= 1024) {
                                    if (getState().equals(RecorderState.RECORDING)) {
                                        Log.d(TAG,
                                            "processAudio() - SILENCE DETECTED! State = " +
                                                getState());

                                        // The terminator goes out before the state changes, so the
                                        // stream is closed before later notifications are skipped
                                        // as SILENT.
                                        sendTerminator();
                                        setState(RecorderState.SILENT);

                                        // special case for buffer index running out...
                                        if (bufferIndex >= 1024) {
                                            // A full history leaves no useful silence level, so
                                            // the next session primes from baseRmsDb again.
                                            lastRmsDb = 0;
                                        } else {
                                            // mSilentFrames is at least 8 here, so this average
                                            // over the silent run never divides by zero.
                                            lastRmsDb = silentRmsSum / mSilentFrames;
                                        }
                                    }
                                } else {
                                    // RMS and buffer messages are only posted once a non-silent
                                    // frame has been seen.
                                    if (nonSilentSeen) {
                                        // post RMS and audio buffer updates...
                                        if (!sendWavBuffer(numBytesRead)) {
                                            // state is not in recording mode...
                                            return;
                                        }
                                    } // nonSilentSeen
                                }
                            }
                        }
                    }
                }
            }
        }; // mRecordListener

    private WavAudioStreamer(int audioSource, int sampleRate, int channelConfig, int audioFormat,
                             boolean utteranceDetection, int utteranceTimeout,
                             RecordingOptions.AudioEncoding codec, double gain) {

        mCodec = codec;

        this.sampleRate = sampleRate;
        this.gain = gain;
        this.utteranceTimeout = utteranceTimeout;
        // The default only reaches the detector created below; the field keeps the value as
        // passed, including zero.
        if (utteranceTimeout == 0) {
            utteranceTimeout = 1000; // ms, default timeout
        }

        // INIT UTTERANCE DETECTOR
        if (utteranceDetection) {
            utteranceDetector = SilenceDetection.create(sampleRate, utteranceTimeout);
            if (utteranceDetector == null) {
                Log.e(TAG, "Utterance Detection requested, but not initialized");
            }
        }
        Log.d(TAG, "Utterance Detection" + (utteranceDetector == null ? " Not" : "") +
            " Available");

        try {
            if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
                bitsPerSample = 16;
            } else {
                bitsPerSample = 8;
            }

            // channel: 1 for mono or 2 for stereo
            if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
                channels = 1;
            } else {
                channels = 2;
            }

            this.audioSource = audioSource;
            this.audioFormat = audioFormat;

            mSpeechFrames = 0;

            // determin the optimum buffer size...
            periodFrames = sampleRate * 120 / 1000;
            // The buffer holds two notification periods of 120 ms each. Example: 16000 Hz gives
            // 1920 frames per period, and 1920 * 2 * 1 * 16 / 8 = 7680 bytes.
            bufferSize = periodFrames * 2 * channels * bitsPerSample / 8;

            if (bufferSize < AudioRecord
                .getMinBufferSize(sampleRate, channelConfig, audioFormat)) {
                bufferSize = AudioRecord
                    .getMinBufferSize(sampleRate, channelConfig, audioFormat);
                // Set frame period and timer interval accordingly
                periodFrames = bufferSize / ((2 * bitsPerSample * channels) / 8);
                Log.w(TAG, "Increasing mBuffer size to " + Integer.toString(bufferSize));
            }

            // INIT MICROPHONE
            recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat,
                bufferSize);

            openDebugFile("bargein_", "pcm");

            // The debug file is opened before this check, so it exists even when initialization
            // fails.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new Exception("AudioRecord initialization failed");
            }

            recorder.setRecordPositionUpdateListener(recordListener);
            // Sets how often onPeriodicNotification runs, in frames; prepare sizes the read
            // buffer to one such period.
            recorder.setPositionNotificationPeriod(periodFrames);
            mState = WavAudioStreamer.RecorderState.INITIALIZING;
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e(TAG, ex.getMessage());
            } else {
                Log.e(TAG, "Unknown error occurred while initializing recording");
            }
            mState = WavAudioStreamer.RecorderState.ERROR;
        }
    }

    /**
     * Creates a streamer recording mono 16-bit PCM from the voice recognition source.
     *
     * @param utteranceDetection if set to true will try to enable the utterance detection if
     *                           available on the device
     * @param utteranceTimeout   pre- and post-utterance timeout in milliseconds
     * @param sampleRate         the sample rate in Hz
     * @param recordingOptions   the audio encoding to use
     * @param gain               the software gain multiplier
     * @return the instance
     */
    public static WavAudioStreamer getInstance(boolean utteranceDetection, int utteranceTimeout,
                                                int sampleRate,
                                                RecordingOptions.AudioEncoding recordingOptions,
                                                double gain) {

        final int[] sampleRates =
            new int[] {sampleRate};

        WavAudioStreamer result = null;

        int i = 0;
        // Each rate is tried until one reaches INITIALIZING. With a single rate the loop runs
        // once, so the result may be in ERROR and callers must check getState.
        do {
            result = new WavAudioStreamer(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                sampleRates[i++], AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, utteranceDetection, utteranceTimeout,
                recordingOptions, gain);
        } while ((i < sampleRates.length) & (result.getState() != RecorderState.INITIALIZING));

        Log.v(TAG, "getInstance()");

        return result;
    }

    boolean debugEnabled = false;
    int debugBytes = 0;
    File debugFile;
    OutputStream debugStream;

    private void openDebugFile(String prefix, String extension) {
        if (debugEnabled) {
            // write out to sdcard...
            try {
                debugBytes = 0;
                debugFile =
                    new File("/sdcard/Download", prefix + new Date().getTime() + "." + extension);
                debugFile.setWritable(true);
                debugFile.setReadable(true);
                Log.d(TAG, "Created temp " + extension + " file: " + debugFile.getAbsolutePath());
                debugStream = new BufferedOutputStream(new FileOutputStream(debugFile));
            } catch (IOException ex) {
                Log.e(TAG, "Couldn't create temp " + extension + " file: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    private void writeDebugBytes(byte[] data) {
        if (debugEnabled) {
            // write out to sdcard...
            try {
                // Empty writes are rejected and only logged.
                if (data.length == 0) {
                    throw new IOException("data = 0");
                }
                debugStream.write(data);
                debugBytes += data.length;
                Log.d(TAG, "Wrote debug file bytes: " + data.length);
            } catch (IOException ex) {
                Log.e(TAG, "Couldn't write to temp debug file: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    private void closeDebugFile() {
        if (debugEnabled) {
            // write out to sdcard...
            try {
                Log.d(TAG, "TOTAL debug file bytes: " + debugBytes);
                debugStream.flush();
                debugStream.close();
            } catch (IOException ex) {
                Log.e(TAG, "Couldn't close temp debug file: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets the software gain multiplier applied to recorded samples.
     *
     * @param gain
     */
    public void setGain(double gain) {
        this.gain = gain;
    }

    /**
     * public API method for setting the pre- and post-utterrance timeout
     *
     * @param pauseMSec :: int - milliseconds for pauses
     */
    public void setUtteranceTimeout(int pauseMSec) {
        // Without a detector this has no effect; processAudio's thresholds do not use the timeout.
        if (utteranceDetector != null) {
            utteranceDetector.setPrespeechTimeout(pauseMSec);
        }
    }

    void setState(RecorderState state) {
        mState = state;
    }

    /**
     * Sets the iASR engine that receives the recorded audio. Without an engine, a Speex or WAV
     * header is written to the output stream first.
     *
     * @param asr :: IasrClient - passed engine for iASR processing
     */
    public void setAsr(IasrClient asr) {
        try {
            // write header only if not using iASR!

            if (null == asr) {
                // Without an engine, the header goes to the output stream, so setOutputStream must
                // be called before this.
                final DataOutputStream out = new DataOutputStream(getOutputStream());
                if (null != out) {
                    switch (mCodec) {
                        case SPEEX:
                            VBTSpeex.initSpeex(sampleRate);

                            byte[] header = VBTSpeex.CreateHeader(sampleRate);
                            byte[] commentHeader = VBTSpeex.CreateComment();

                            Log.d(TAG, "Speex.CreateHeader:" + header.length +
                                " Comment:" + commentHeader.length);

                            out.write(header);
                            out.write(commentHeader);
                            break;

                        default:
                            // DataOutputStream writes big-endian, but WAV fields are
                            // little-endian; every number is byte-reversed for that reason.
                            out.writeBytes("RIFF");
                            // The RIFF size is a placeholder because the stream length is unknown
                            // while recording.
                            out.writeInt(Integer.reverseBytes(34)); // Final file size not known yet
                            out.writeBytes("WAVE");
                            out.writeBytes("fmt ");
                            out.writeInt(Integer.reverseBytes(16));                           //
                            // Sub-chunk size, 16 for PCM
                            out.writeShort(Short.reverseBytes((short) 1));                    //
                            // AudioFormat, 1 for PCM
                            out.writeShort(Short.reverseBytes(channels));                     //
                            // Number of channels, 1 for mono, 2 for stereo
                            out.writeInt(Integer.reverseBytes(sampleRate));                   //
                            // Sample rate
                            out.writeInt(Integer.reverseBytes(sampleRate * channels * bitsPerSample /
                                8));           // Byte rate, SampleRate*NumberOfChannels*BitsPerSample/8
                            out.writeShort(Short.reverseBytes((short) (channels * bitsPerSample /
                                8)));                            // Block align, NumberOfChannels*BitsPerSample/8
                            out.writeShort(Short.reverseBytes(bitsPerSample));                //
                            // Bits per sample
                            out.writeBytes("data");
                            // -1 is written as 0xFFFFFFFF, so the data chunk length stays
                            // open-ended.
                            out.writeInt(Integer.reverseBytes(-1));               // Data chunk
                            // size not known yet, write -1
                    }
                }
            }

            // The chunk size is one notification period in bytes. Example: 1920 frames * 2 bytes *
            // 1 channel = 3840.
            initAsr(asr, periodFrames * bitsPerSample / 8 * channels);
        } catch (Exception ex) {
            Log.e(TAG, "Error occured in setAsr()", ex);
            mState = RecorderState.ERROR;
        }
    }

    void initAsr(IasrClient asr, int frameSize) {
        this.asr = asr;
        if (asr != null) {
            // An engine that is already in error puts the streamer into ERROR, and no chunk size
            // is set.
            if (this.asr.isError()) {
                mState = RecorderState.ERROR;
            } else {
                this.asr.setChunkSize(frameSize);
                Log.d(TAG, "iASR frame size=" + frameSize);
            }
        }
    }

    /**
     * Sets the output stream that receives the recorded audio.
     *
     * @param out :: OutputStream - passed outputstream
     */
    public void setOutputStream(OutputStream out) {
        outputStream = out;
    }

    /**
     * Sets speech threshold, scalar into standard deviation of background noise (variable) of what
     * is considered speech
     *
     * @param scalar
     */
    public void setSpeechThreshold(Float scalar) {
        mSpeechThreshold = scalar;
    }

    /**
     * Sets pre-roll frames -- previous window of audio preserved for first utterance.
     *
     * @param count
     */
    public void setPreRollFrames(Integer count) {
        mPreRollFrames = count;
    }

    /**
     * Sets barge in.
     *
     * @param bargeIn the barge in
     */
    public void setBargeIn(boolean bargeIn) {
        this.bargeIn = bargeIn;
    }

    /**
     * Writes the given audio to the output stream on a background thread, Speex-encoding it first
     * when that codec is selected.
     *
     * @param data the data
     */
    void sendToStream(final byte[] data) {

        final OutputStream out = getOutputStream();
        if (out != null) {
            // Each call copies the frame and queues it on a single send thread, so frames are
            // written in order. The Speex encoder runs under the instance lock, which
            // sendTerminator and release also take.
            final byte[] frame = data.clone();
            sendExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (mCodec) {
                            case SPEEX:
                                synchronized (WavAudioStreamer.this) {
                                    byte[] speexBuffer;

                                    int[] bytesRead = new int[1];
                                    int[] bytesWritten = new int[1];
                                    speexBuffer =
                                        VBTSpeex.Encode(frame, frame.length, bytesRead, bytesWritten);

                                    if (out != null) {
                                        out.write(speexBuffer);
                                    }
                                    // This break sits inside the synchronized block and leaves the
                                    // switch, so the default branch is not reached.
                                    break;
                                }

                            default:
                                if (out != null) {
                                    out.write(frame);
                                }
                                break;
                        }


                    } catch (IOException ex) {
                        Log.e(TAG, "processAudio() - Error occurred in updateListener, recording" +
                            " is aborted");
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    private void awaitPendingSends() {
        try {
            sendExecutor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (Exception ex) {
            Log.e(TAG, "Pending audio writes did not finish: " + ex.getMessage());
        }
    }

    /**
     * Tells whether audio should be listened to: speech has started, or neither barge-in nor
     * listening during TTS is enabled.
     *
     * @return true if audio should be listened to
     */
    public boolean shouldListen() {
        // Listening is on once speech has started, or at any time when neither barge-in nor TTS
        // listening is set.
        if (speechStarted || (!bargeIn && !ttsListen)) {
            return true;
        } else {
            return false;
        }
    }

    void cancelTts() {
        Log.d(TAG, "STARTED TALKING");
        MultipartUploader.postMessageType(MessageHandler.MessageType.MsgTtsCancel.name());
    }

    /**
     * Sets whether to listen while TTS is playing.
     *
     * @param listenWhileTTS the tts listen
     */
    public void setTtsListen(boolean listenWhileTTS) {
        ttsListen = listenWhileTTS;
    }

    /**
     * Sends cached buffer's bytes to the iASR engine or the outputstream/socket.
     */
    public void sendCachedBuffer() {
        Log.d(TAG, "### sendCachedBuffer");
        if (cachedBuffer != null) {
            writeDebugBytes(cachedBuffer);
            if (getAsrEngine() != null) {
                getAsrEngine().sendAudio(cachedBuffer);
            } else {
                // fire-and-forget socket or file stream...
                sendToStream(cachedBuffer);
            }
        } else {
            Log.e(TAG, "### mCachedBuffer is NULL");
        }
    }

    void sendTerminator() {
        byte[] terminator;

        // Only a Speex stream without an engine gets a terminator; WAV output and engine sessions
        // send nothing here.
        if (asr == null) {
            switch (mCodec) {
                case SPEEX:
                    awaitPendingSends();
                    synchronized (this) {
                        terminator = VBTSpeex.CreateTerminator();
                        try {
                            // begin writing to the outputstream...
                            final OutputStream out = getOutputStream();
                            if (out != null) {
                                out.write(terminator);
                            }
                            Log.d(TAG, "Speex: Sending terminator:" + terminator.length);
                        } catch (IOException ex) {
                            Log.e(TAG, "processAudio() - Error occurred in endRecording, sending speex terminator");
                            ex.printStackTrace();
                        }
                    }
                    break;

                default:
                    // Nothing to do
                    break;
            }
        }
    }

    /**
     * Gets recorder state.
     *
     * @return the state
     */
    public RecorderState getState() {
        return mState;
    }

    /**
     * Is barge in.
     *
     * @return true if barge in specified
     */
    boolean isBargeIn() {
        return bargeIn;
    }

    /**
     * Is tts listen.
     *
     * @return true if listening while TTS is specified
     */
    public boolean isTtsListen() {
        return ttsListen;
    }

    /**
     * Gets output stream.
     *
     * @return the output stream
     */
    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Gets IASR engine.
     *
     * @return the IASR engine.
     */
    public IasrClient getAsrEngine() {
        return asr;
    }

    /**
     * Prepares the recorder for use by allocating the read buffer.
     */
    public void prepare() {
        try {
            if (mState == WavAudioStreamer.RecorderState.INITIALIZING) {
                if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    // One read fills exactly one notification period: periodFrames * bytes per
                    // sample * channels.
                    buffer = new byte[periodFrames * bitsPerSample / 8 * channels];
                    mState = WavAudioStreamer.RecorderState.READY;
                } else {
                    Log.e(TAG, "prepare() method called on uninitialized recorder");
                    mState = WavAudioStreamer.RecorderState.ERROR;
                }
            } else {
                // prepare is only valid once, straight after construction; any other state moves
                // to ERROR.
                Log.e(TAG, "prepare() method called on illegal state");
                mState = WavAudioStreamer.RecorderState.ERROR;
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e(TAG, ex.getMessage());
            } else {
                Log.e(TAG, "Unknown error occured in prepare()");
            }
            ex.printStackTrace();
            mState = WavAudioStreamer.RecorderState.ERROR;
        }
    }

    // Stops recording if needed and releases the recorder.
    public void release() {
        if (mState == WavAudioStreamer.RecorderState.RECORDING || mState == WavAudioStreamer
            .RecorderState.SILENT) {
            stop();
        } else if (mState == WavAudioStreamer.RecorderState.READY) {
            // continuous mode be here!
        }

        if (recorder != null) {
            recorder.release();
            Log.d(TAG, "State: " + String.valueOf(recorder.getState()));
            recorder = null;

            // The debug file is only closed when a recorder was still held.
            closeDebugFile();
        }

        // destroy speex...
        if (asr == null) {
            switch (mCodec) {
                case SPEEX:
                    // Pending writes finish first, and Speex is destroyed under the lock so it
                    // cannot run during an encode or terminator write that holds the same lock.
                    awaitPendingSends();
                    synchronized (this) {
                        VBTSpeex.Destroy();
                    }
                    break;

                default:
                    // Nothing to do...
                    break;
            }
        }
        sendExecutor.shutdown();
    }

    /**
     * The public API method for starting live listening (audio is sent to the iASR engine or to
     * the output stream).
     */
    public void start() {
        Log.d(TAG, "start() called");

        if (mState == WavAudioStreamer.RecorderState.READY) {
            if (utteranceDetector != null) {
                utteranceDetector.reset();
            }

            totalBytesRead = 0;
            mSpeechFrames = 0;

            recorder.startRecording();

            // The first read after startRecording is only checked for an error; its data is later
            // overwritten and never sent.
            final int bufferReadResult = recorder.read(buffer, 0, buffer.length);
            if (bufferReadResult < 0) {
                Log.e(TAG, "start() error: " + bufferReadResult);
                mState = WavAudioStreamer.RecorderState.ERROR;
            } else {
                mState = WavAudioStreamer.RecorderState.RECORDING;
            }
        } else {
            Log.e(TAG, "start() called on illegal state");
            mState = WavAudioStreamer.RecorderState.ERROR;
        }
        Log.d(TAG, "start() finished.  State = " + mState);
    }

    /**
     * Stops the recording and sends the Speex terminator when no iASR engine is used.
     */
    public void stop() {
        if (mState == WavAudioStreamer.RecorderState.RECORDING || mState ==
            WavAudioStreamer.RecorderState.SILENT) {
            Log.e(TAG, "AudioRecording stopped");
            recorder.stop();
            mState = WavAudioStreamer.RecorderState.STOPPED;

            // The terminator is sent even on the illegal-state path below.
            sendTerminator();
        } else {
            Log.e(TAG, "stop() called on illegal state");
            mState = WavAudioStreamer.RecorderState.ERROR;
            sendTerminator();
        }
    }

    /**
     * Gets the highest RMS dB value seen.
     *
     * @return the highest dB value
     */
    public float getMaxRmsDb() {
        return maxRmsDb;
    }

    /**
     * Gets the lowest RMS dB value seen.
     *
     * @return the lowest dB value
     */
    public float getMinRmsDb() {
        return minRmsDb;
    }

    /**
     * Stops TTS (i.e., barge-in) and starts streaming...
     */
    public void stopTtsAndStartStreaming() {
        Log.d(TAG, "stopTTSandStartStreaming");

        // send TTS cancel message...
        cancelTts();

        // start streaming...
        speechStarted = true;
        userTalking = true;
        cachedBuffer = null;
        // Resetting framesRead makes the first buffer after barge-in skipped again unless
        // listening during TTS.
        framesRead = 0;

        // reset the buffer...
        Arrays.fill(buffer, (byte) 0);
    }
} // end WavAudioStreamer
