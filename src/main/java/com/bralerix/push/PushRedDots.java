/*
 * Reads and writes red-dot flags packed one digit per position in the SettingsManager.message
 * string, where each RedDotType's ordinal selects the digit. setFlag saves the changed string
 * under preference key "msg" and then updates the in-memory copy, so reads through getFlag see it
 * at once.
 */
package com.bralerix.push;

import android.text.TextUtils;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.application.IMEApplication;
import com.bralerix.util.PrefUtils;

public class PushRedDots {
    /**
     * getFlag and setFlag never touch these fields; inside this class only toString reads them.
     */
    public int apTheme;
    public int apFont;
    public int apSound;
    public int apEmoji;
    public int apSticker;

    public int kbTheme;
    public int kbEmojiFont;
    public int kbSticker;
    public int kbGif;
    public int kbEmojiArt;
    public int kbEmotion;

    public int stickerRight;

    public int menuCoolfont;
    public int menuStyle;

    /**
     * Returns the digit at that index, or -1 when the string is null, empty or too short; e.g.
     * with "1201", position 1 gives 2 and position 4 gives -1.
     */
    public static int getFlag(int position) {
        String flags = SettingsManager.message;
        if (!TextUtils.isEmpty(flags) && flags.length() > position) {
            return Integer.parseInt(String.valueOf(flags.charAt(position)));
        }
        return -1;
    }

    public static int getFlag(RedDotType type) {
        // Because the ordinal is the index, reordering RedDotType changes which digit each type
        // reads.
        int position = type.ordinal();
        return getFlag(position);
    }

    /**
     * Only targets 1 or 2 at an index inside the string are written, so the string never grows;
     * e.g. "1201" with setFlag(0, 2) becomes "2201", while setFlag(0, 3) changes nothing.
     */
    public static void setFlag(int position, int target) {
        String flags = SettingsManager.message;
        if (!TextUtils.isEmpty(flags) && isValidFlag(target)
                && position >= 0 && position < flags.length()) {
            // Replace the single digit at the given position.
            StringBuilder sb = new StringBuilder(flags);
            sb.deleteCharAt(position);
            sb.insert(position, target);
            // The preference is written before the in-memory copy is replaced.
            PrefUtils.putString(IMEApplication.getAppContext(), "msg", sb.toString());
            SettingsManager.message = sb.toString();
        }
    }


    public static void setFlag(RedDotType type, int target) {
        int position = type.ordinal();
        setFlag(position, target);
    }

    public static boolean isValidFlag(int value) {
        return value == 2 || value == 1;
    }

    @Override
    public String toString() {
        return "PushMsgRedDots{" +
                "kbTheme=" + kbTheme +
                ", kbEmojiFont=" + kbEmojiFont +
                ", apTheme=" + apTheme +
                ", apFont=" + apFont +
                ", apSound=" + apSound +
                ", apEmoji=" + apEmoji +
                ", apSticker=" + apSticker +
                ", kbGif=" + kbGif +
                ", kbSticker=" + kbSticker +
                ", kbEmojiArt=" + kbEmojiArt +
                ", kbEmotion=" + kbEmotion +
                ", menuCoolfont=" + menuCoolfont +
                ", menuStyle=" + menuStyle +
                ", stickerRight=" + stickerRight +
                '}';
    }

    /**
     * Declaration order fixes digit positions: RD_KB_THEME is 0 and RD_STICKER_RIGHT is 13, and
     * inserting a value shifts every later one.
     */
    public enum RedDotType {
        RD_KB_THEME, RD_KB_EMOJIFONT, RD_AP_THEME, RD_AP_FONT, RD_AP_SOUND, RD_AP_EMOJI, RD_AP_STICKER,
        RD_KB_GIF, RD_KB_STICKER, RD_KB_EMOJIART, RD_KB_EMOTION, RD_MENU_COOLFONT, RD_MENU_STYLE, RD_STICKER_RIGHT,
    }
}
