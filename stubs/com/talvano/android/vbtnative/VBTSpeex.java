package com.talvano.android.vbtnative;

/**
 * Stand-in for the voice SDK's native Speex encoder wrapper (a JNI library that is not shipped
 * here). It reports itself as not available, so the SDK takes its plain-PCM paths; the other
 * members exist for the callers to compile and do nothing.
 */
public final class VBTSpeex {

    private VBTSpeex() {
    }

    /** The native encoder is never loaded here. */
    public static boolean isAvailable() {
        return false;
    }

    /** Returns false: there is no encoder to set up. */
    public static boolean initSpeex(int sampleRate) {
        return false;
    }

    public static byte[] CreateHeader(int sampleRate) {
        return new byte[0];
    }

    public static byte[] CreateComment() {
        return new byte[0];
    }

    /** Encodes nothing: reports zero bytes read and written and returns an empty frame. */
    public static byte[] Encode(byte[] pcm, int length, int[] bytesRead, int[] bytesWritten) {
        if (bytesRead != null && bytesRead.length > 0) {
            bytesRead[0] = 0;
        }
        if (bytesWritten != null && bytesWritten.length > 0) {
            bytesWritten[0] = 0;
        }
        return new byte[0];
    }

    public static byte[] CreateTerminator() {
        return new byte[0];
    }

    public static void Destroy() {
    }
}
