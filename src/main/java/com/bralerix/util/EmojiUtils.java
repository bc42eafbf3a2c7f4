package com.bralerix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about this app and the apps around it.
 */
public class EmojiUtils {

    /**
     * @return this app's version name, or "" when unknown
     */
    public static String getEmojiVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The device's id (ANDROID_ID), "" when unknown. */
    public static String getDeviceId(Context context) {
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** True when the user allows this app's notifications. */
    public static boolean isEnabled(Context context) {
        return android.support.v4.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private static android.net.NetworkInfo getActiveNetwork(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        android.net.NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 1 on wifi, 0 on mobile data, -1 with no connection or another kind
     */
    public static int getNetworkType(Context context) {
        android.net.NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == android.net.ConnectivityManager.TYPE_MOBILE ? 0 : -1;
    }

    /** True when every code point of text belongs to an emoji (with its joiners and modifiers). */
    public static boolean isEmoji(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        boolean hasPictograph = false;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == 0x200D || (cp >= 0xFE00 && cp <= 0xFE0F) || (cp >= 0x1F3FB && cp <= 0x1F3FF)
                    || cp == 0x20E3 || (cp >= 0xE0020 && cp <= 0xE007F)) {
                continue;
            }
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2300 && cp <= 0x23FF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                    || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049 || cp == 0x2122
                    || (cp >= 0x2190 && cp <= 0x21FF) || cp == 0x3030 || cp == 0x303D
                    || cp == 0x3297 || cp == 0x3299) {
                hasPictograph = true;
            } else if (!((cp >= '0' && cp <= '9') || cp == '#' || cp == '*')) {
                return false;
            }
        }
        return hasPictograph || text.indexOf(0x20E3) > 0;
    }

    /** An emoji the system font can draw. */
    public static boolean isValidEmoji(String text) {
        return isEmoji(text) && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                || new android.graphics.Paint().hasGlyph(text));
    }

    /** The system draws colour emoji itself (Android 4.4 and later). */
    public static boolean isDefaultEmojiEnabled() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    /** The system font has the basic emoji faces. */
    public static boolean isEmojiStyleEnabled() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && new android.graphics.Paint().hasGlyph("\uD83D\uDE00");
    }

    /** The system's colour emoji font file is installed. */
    public static boolean isEmojiPackageAvailable() {
        return new java.io.File("/system/fonts/NotoColorEmoji.ttf").exists();
    }

    /** A device from before Android 5.0 (Lollipop), which lacks drawable tinting. */
    public static boolean isLegacyDevice() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /** The system has the emoji of Unicode 9 (Android 7 and later). */
    public static boolean isEmojiStyleEnabledA() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N;
    }

    /** The system font has the emoji of Unicode 11. */
    public static boolean isEmojiStyleEnabledB() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && new android.graphics.Paint().hasGlyph("\uD83E\uDD70");
    }

    /** Emoji suggestions are on: the build has them and the system can show emoji. */
    public static boolean isEmojiFeatureOn(Context context) {
        return com.app.config.FeatureFlags.emojiRecommendEnabled && isDefaultEmojiEnabled()
                && FeatureCheck.isEnabled(context, "emoji_suggestion", true);
    }

    /** Width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The e-mail addresses among the names of the accounts on the device. */
    public static java.util.List<String> getAccountEmails(Context context) {
        java.util.List<String> emails = new java.util.ArrayList<>();
        try {
            for (android.accounts.Account account : android.accounts.AccountManager.get(context).getAccounts()) {
                if (android.util.Patterns.EMAIL_ADDRESS.matcher(account.name).matches()
                        && !emails.contains(account.name)) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            // the accounts can't be read without GET_ACCOUNTS
        }
        return emails;
    }

    /** The device in one line: maker, model, Android version and API level. */
    public static String getDeviceInfo() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ", Android "
                + android.os.Build.VERSION.RELEASE + " (API " + android.os.Build.VERSION.SDK_INT + ")";
    }
    /** The emoji panel's ad slot may load ads (a remote switch, off by default). */
    public static boolean isAdEnabled(Context context) {
        return FeatureCheck.isEnabled(context, "emoji_panel_ad", false);
    }

    /** The system can draw the BBQ sticker emoji of the BBQ style package (Android 4.4 and later). */
    public static boolean isBbqSupported() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    /** The emoji panel uses the Unicode 9 categories (Android 7 and later), else the old five. */
    public static boolean useNewEmojiCategories() {
        return isEmojiStyleEnabledA();
    }

    /** The recent page of the emoji panel carries the sticker strip (a remote switch, off by default). */
    public static boolean isStickerEnabled() {
        return FeatureCheck.isEnabled(com.bralerix.application.IMEApplication.getAppContext(), "emoji_recent_sticker", false);
    }

    /** The emoji cells show their text tips instead of the sticker strip (a remote switch). */
    public static boolean isTipMode() {
        return FeatureCheck.isEnabled(com.bralerix.application.IMEApplication.getAppContext(), "emoji_tip_mode", false);
    }

    /** Text tips are on in tip mode (a remote switch). */
    public static boolean isTipEnabled() {
        return FeatureCheck.isEnabled(com.bralerix.application.IMEApplication.getAppContext(), "emoji_tip", false);
    }

    /** The system font draws text as one emoji. */
    public static boolean isSupportedEmoji(String text) {
        return isValidEmoji(text);
    }

    /** How far down the screen the window holding view starts. */
    public static int getTopOffset(android.view.View view) {
        int[] location = new int[2];
        view.getRootView().getLocationOnScreen(location);
        return location[1];
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
