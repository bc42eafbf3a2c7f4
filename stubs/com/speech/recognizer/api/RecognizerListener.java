package com.speech.recognizer.api;

/**
 * Stand-in for the speech SDK's recognizer listener. The code implements it without overriding
 * anything, and the stand-in recognizer never reports, so it has no methods.
 */
public interface RecognizerListener {
}
