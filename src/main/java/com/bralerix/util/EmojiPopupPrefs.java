package com.bralerix.util;

import com.bralerix.application.IMEApplication;

/**
 * Remembers how often the emoji panel's new-emoji offer was shown: the first time and once more.
 */
public class EmojiPopupPrefs {
    private static final String KEY_FIRST_TIME = "emoji_popup_first_time";
    private static final String KEY_FIRST_SHOWN = "emoji_popup_first_shown";
    private static final String KEY_SHOWN_AGAIN = "emoji_popup_shown_again";

    /** True until the offer has been shown once. */
    public static boolean isFirstTime() {
        return PrefUtils.getBoolean(IMEApplication.getAppContext(), KEY_FIRST_TIME, true);
    }

    public static void setFirstTime(boolean firstTime) {
        PrefUtils.putBoolean(IMEApplication.getAppContext(), KEY_FIRST_TIME, firstTime);
    }

    /** Records when the offer was first shown. */
    public static void markFirstShown() {
        PrefUtils.putLong(IMEApplication.getAppContext(), KEY_FIRST_SHOWN, System.currentTimeMillis());
    }

    public static boolean isShownAgain() {
        return PrefUtils.getBoolean(IMEApplication.getAppContext(), KEY_SHOWN_AGAIN, false);
    }

    public static void markShownAgain() {
        PrefUtils.putBoolean(IMEApplication.getAppContext(), KEY_SHOWN_AGAIN, true);
    }
}
