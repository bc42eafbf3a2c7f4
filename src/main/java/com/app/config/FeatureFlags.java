package com.app.config;

/**
 * The build's feature switches: which tabs the main screen shows, whether billing and the
 * keyboard's optional features are on.
 */
public class FeatureFlags {

    // Main screen tabs and menu.
    public static boolean SHOW_HOME_TAB = true;
    public static boolean SHOW_THEME_TAB = true;
    public static boolean SHOW_EMOJI_TAB = true;
    public static boolean SHOW_SOUND_TAB = true;
    public static boolean SHOW_FONT_TAB = true;
    public static boolean BILLING_ENABLED = true;
    /** True: the sound tab lists the installed sounds; false: the server's sounds. */
    public static Boolean SOUND_BASE_FRAGMENT = Boolean.FALSE;

    /** A release build: analytics go to the real services, debug logging is off. */
    public static boolean IS_RELEASE = true;
    /** Native ads on detail pages. */
    public static boolean nativeAdEnabled = false;
    /** The developer options row of the About page. */
    public static boolean developerMode = false;

    // Keyboard.
    public static boolean enableKikaEngine = true;
    public static boolean enablePreviewDismissNoDelay = false;
    public static boolean forceEnable = false;
    public static boolean dangoFeatureEnabled = true;
    public static boolean localEmojiEnabled = true;
    public static boolean emojiRecommendEnabled = true;
    /** Sticker suggestions while typing (the "dp_gif_emoji" feature) when the server says nothing. */
    public static boolean gifEmojiDefault = true;
    public static boolean sendWithoutPopEnabled = false;
    public static boolean christmasDisabled = true;
    public static boolean customThemeEnabled = true;
    public static boolean locationEnabled = true;
    public static boolean voiceInputEnabled = true;
    public static boolean openPlatformAvailable = true;
    /** The emoji panel may show the tip that points to the emoji styles. */
    public static boolean styleTipEnabled = true;
    /** Features may be switched on by the server's remote config (DataAgent). */
    public static boolean remoteConfigEnabled = true;
}
