package com.xinmei365.fontsdk.bean;

/**
 * Stand-in for the font SDK's failure report: an error code and message.
 */
public class FailureInfo {

    private final int errorCode;
    private final String message;

    public FailureInfo(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
