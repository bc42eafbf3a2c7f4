/*
 * Maps an emoji string to a drawable resource name of the form emoji_u followed by hex code points
 * joined by underscores, and looks that name up in the app's resources.
 */
package com.bralerix.inputmethod.keyboard.dango;

import android.content.Context;

/**
 * Emoji information utils
 */

public class EmojiCodes {
    /**
     * Returns 0 when no drawable of that name exists, which pickFirstEmoji treats as no match.
     */
    public static int getEmojiDrawableId(Context context, String code) {
        return context.getResources().getIdentifier(
                toEmojiCode(code),
                "drawable",
                context.getPackageName());
    }

    public static String toEmojiCode(String emoji) {
        Integer code;
        String emojiCode = "emoji_u";
        code = 0;
        // Steps by Character.charCount of the code point just read, so a surrogate pair advances
        // two chars. Code points that isEmojiCodePoint rejects are skipped: "a👍" gives
        // "emoji_u1f44d", and text with no accepted code point gives "emoji_u".
        for (int i = 0; i < emoji.length(); i += Character.charCount(code)) {
            code = emoji.codePointAt(i);
            if (EmojiCodes.isEmojiCodePoint(code)) {
                emojiCode += Integer.toHexString(code) + "_";
            }
        }
        if (emojiCode.endsWith("_")) {
            emojiCode = emojiCode.substring(0, emojiCode.length() - 1);
        }
        return emojiCode;
    }

    /**
     * Accepts every supplementary code point plus the listed BMP ranges; plain ASCII is never
     * accepted.
     */
    public static boolean isEmojiCodePoint(int code) {
        return (code >= 0x2600 && code <= 0x27BF)
                || code == 0x303D
                || code == 0x2049
                || code == 0x203C
                || (code >= 0x2000 && code <= 0x200F)
                || (code >= 0x2028 && code <= 0x202F)
                || code == 0x205F
                || (code >= 0x2065 && code <= 0x206F)
                || (code >= 0x2100 && code <= 0x214F)
                || (code >= 0x2300 && code <= 0x23FF)
                || (code >= 0x2B00 && code <= 0x2BFF)
                || (code >= 0x2900 && code <= 0x297F)
                || (code >= 0x3200 && code <= 0x32FF)
                || (code >= 0xD800 && code <= 0xDFFF)
                || (code >= 0xE000 && code <= 0xF8FF)
                || (code >= 0xFE00 && code <= 0xFE0F)
                || code >= 0x10000;
    }
}
