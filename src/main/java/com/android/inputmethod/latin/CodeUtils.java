package com.android.inputmethod.latin;

/**
 * Key code and coordinate helpers.
 */
public final class CodeUtils {
    private CodeUtils() {
    }

    /** Negative values are the markers for "no touch" (-1), "from a suggestion" (-2, -3). */
    public static boolean isValidCoordinate(int coordinate) {
        return coordinate >= 0;
    }
    /**
     * The drawable name of the emoji with that code point in an emoji style: "emoji_u" and the
     * code point in hex, e.g. "emoji_u1f600". Style packages name their drawables this way.
     */
    public static String getResourcePrefix(int code, String stylePackage) {
        return "emoji_u" + Integer.toHexString(code);
    }

    /** Same as getResourcePrefix: the base name that skin-tone variants extend. */
    public static String getEmojiResourceName(int code, String stylePackage) {
        return getResourcePrefix(code, stylePackage);
    }

    /** The drawable name of a single code point's emoji in the style. */
    public static String iconNameForCode(int code, String stylePackage) {
        return getResourcePrefix(code, stylePackage);
    }

    /**
     * The drawable name of an emoji of several code points, given in hex separated by commas:
     * "1f1fa,1f1f8" gives "emoji_u1f1fa_1f1f8".
     */
    public static String iconNameForCodes(String hexCodes, String stylePackage) {
        StringBuilder name = new StringBuilder("emoji_u");
        String[] codes = hexCodes.split(",");
        for (int i = 0; i < codes.length; i++) {
            if (i > 0) {
                name.append('_');
            }
            name.append(codes[i].trim().toLowerCase());
        }
        return name.toString();
    }

    /** The drawable name of an emoji given by the hex code points of its label. */
    public static String iconNameForText(String hexCodes, String stylePackage) {
        return iconNameForCodes(hexCodes, stylePackage);
    }
}
