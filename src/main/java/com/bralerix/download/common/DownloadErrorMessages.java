/*
 * Maps each error code a download can end with to a short message, and any code outside 1 to 5
 * gets a generic message that names the number.
 */
package com.bralerix.download.common;

/**
 * The error codes a download ends with and their messages.
 */
public class DownloadErrorMessages {

    /**
     * Codes start at 1, so a result whose error code was never set (0) reads as "unknown error 0".
     */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_HTTP = 2;
    public static final int ERROR_FILE = 3;
    public static final int ERROR_SIZE = 4;
    public static final int ERROR_URL = 5;

    public static String getMessage(int errorCode) {
        switch (errorCode) {
            case ERROR_NETWORK:
                return "network error";
            case ERROR_HTTP:
                return "server error";
            case ERROR_FILE:
                return "cannot write the file";
            case ERROR_SIZE:
                return "incomplete file";
            case ERROR_URL:
                return "bad address";
            // For example, code 9 returns "unknown error 9".
            default:
                return "unknown error " + errorCode;
        }
    }
}
