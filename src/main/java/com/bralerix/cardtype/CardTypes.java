/*
 * Maps card layout names from strings to integer type codes, and any name it does not recognise
 * maps to -1.
 */
package com.bralerix.cardtype;

/**
 * Class including card type definitions
 */
public class CardTypes {

    public static final int RIGHT_PICTURE = 1;
    public static final int TEXT = 2;
    public static final int THREE_PICTURE = 3;
    public static final int LARGE_PICTURE = 4;

    /**
     * Index 0 holds "0" and index 1 holds "1".
     */
    public static String[] boolStrings = {"0","1"};

    public static class CardTypeParser {
        public static int parseType(String type) {
            // A switch on a null String throws NullPointerException, so callers must pass a
            // non-null type.
            switch (type) {
                case "right_picture":
                    return RIGHT_PICTURE;
                case "text":
                    return TEXT;
                case "three_picture":
                    return THREE_PICTURE;
                case "large_picture":
                    return LARGE_PICTURE;
                case "error":
                default:
                    return -1;
            }
        }

    }
}
