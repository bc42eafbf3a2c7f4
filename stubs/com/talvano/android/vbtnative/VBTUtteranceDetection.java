package com.talvano.android.vbtnative;

/**
 * Stand-in for the voice SDK's native utterance detector (a JNI library that is not shipped
 * here). It reports itself as not available and never starts a detector, so the SDK takes its
 * Java paths.
 */
public class VBTUtteranceDetection {

    protected VBTUtteranceDetection() {
    }

    /** The native detector is never loaded here. */
    public static boolean isAvailable() {
        return false;
    }

    /** Returns false: no detector can be started. */
    public static boolean initDetector(int mode, int timeout) {
        return false;
    }

    /** Leaves the state and energy untouched and returns 0. */
    public int VBTUttDetectorProcessFrame(byte[] frame, int length, int[] state, int[] energy) {
        return 0;
    }

    public void VBTUttDetectorReset() {
    }
}
