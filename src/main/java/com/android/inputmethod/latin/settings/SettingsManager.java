/*
 * Reads and writes keyboard preferences and derives layout values from them. Static helpers work
 * directly over SharedPreferences and PrefUtils, while one singleton holds the current
 * SettingsValues. Several static setters persist a value and also mirror it into public static
 * fields (landSeparate, emojiStylePackage, emojiStyleContext, themeHolder, customTheme) that other
 * code reads directly. initSettings restores theme, font and emoji state in a fixed order, and
 * initialize binds the singleton to a context and registers it as a preference listener; this must
 * happen before loadSettings. After that, every preference change rebuilds SettingsValues under a
 * lock, reusing the last locale and input attributes.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinSettings;
import com.android.inputmethod.latin.CollectionPools.ArrayUtils;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.CollectionPools.DeviceConfig;
import com.android.inputmethod.latin.utils.KeyUtils;
import com.android.inputmethod.latin.CollectionPools.ResourceLoader;
import com.app.config.FeatureFlags;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.launch.EmojiPackageManager;
import com.bralerix.model.CustomTheme2;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Theme;
import com.bralerix.theme.ThemeHolder;
import com.bralerix.theme.ThemeManager;
import com.bralerix.util.BitmapTinter;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.FeatureCheck;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Mixes two kinds of state: static fields shared by the whole process, and instance fields bound
 * once through initialize. Only the instance registers for preference changes, and it does so
 * through bindContext.
 */
public final class SettingsManager implements SharedPreferences.OnSharedPreferenceChangeListener  {
    private static SettingsManager instance;
    private SharedPreferences preferences;
    private Resources resources;
    private Context appContext;
    /**
     * Guards replacement of keyboardSettings. It is reentrant because onSharedPreferenceChanged
     * holds it while calling loadSettings, which takes it again; a non-reentrant lock would
     * deadlock there.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Set only by applyTheme after a theme context was created successfully; nothing in this class
     * resets it.
     */
    public static boolean themeApplied = false;
    public  static boolean landSeparate  = false;
    /**
     * Null until the first loadSettings call. onSharedPreferenceChanged reads its locale and
     * inputAttributes to rebuild it.
     */
    private SettingsValues keyboardSettings;
    public  static String  emojiStylePackage = "";
    public  static boolean isEmojiBlackAndWhite;
    public  static boolean pendingFlag = false;
    /**
     * Starts as "0" and is raised to "1" by initSettings when any emoji style source is available;
     * getEmojiStyle falls back to it.
     */
    private static String defaultEmojiStyle = "0";
    /**
     * Package context for the chosen emoji style. It stays null when the stored value is too short
     * to be a package name or when creating the context failed.
     */
    public  static Context emojiStyleContext = null;
    public  static CustomTheme2 customTheme = null;
    public  static String message = "";
    public  static boolean emojiStyleTipShown = false;
    /**
     * Pixel amount added to the computed keyboard height when the number input key is on.
     * getClampedKeyboardHeight subtracts it again before applying the stored user height.
     */
    public static int numberInputOffset = 80;
    /**
     * Pixel amount added to the height when the selector bar is enabled. It is also subtracted in
     * keyboard mode 2 when the bar is on by default.
     */
    public static int selectorBarOffset = 80;
    public static boolean showAdditionalMoreKeys = true;
    /**
     * The slot numbers form preference keys by string concatenation, e.g. "WallpaperPath" + 2
     * gives "WallpaperPath2". Slot 3 holds a text color stored as a string, not a file path.
     */
    private static int backgroundPathSlot = 2;
    private static int previewPathSlot = 3 ;
    private static int wallpaperSlot = 4 ;
    public  static ThemeHolder themeHolder = null;

    private SettingsManager() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each build one. The
     * instance is unusable for settings until initialize has run.
     */
    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public static boolean isSoundOn(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("sound_on", res.getBoolean(R.bool.d));
    }

    public static boolean isVibrateOn(SharedPreferences prefs, Resources res) {
        // Both conditions must hold: the LatinSettings check and the stored "vibrate_on" flag,
        // which defaults to a resource boolean.
        return LatinSettings.getInstance().getSettings() && prefs.getBoolean("vibrate_on", res.getBoolean(R.bool.s));
    }

    public static void setVibrateOn(SharedPreferences prefs, boolean value) {
        prefs.edit().putBoolean("vibrate_on", value).apply();
    }

    public static boolean isDefaultOn(Resources res) {
        return res.getBoolean(R.bool.a);
    }

    public static boolean isPopupConfigurable(Resources res) {
        return res.getBoolean(R.bool.e);
    }

    public static boolean isPopupOn(SharedPreferences prefs, Resources res) {
        // When the popup is not configurable, the resource default wins and any stored "popup_on"
        // value is ignored.
        boolean defaultOn = res.getBoolean(R.bool.c);
        return isPopupConfigurable(res) ? prefs.getBoolean("popup_on", defaultOn) : defaultOn;
    }

    public static boolean isBlockOffensive(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("pref_key_block_potentially_offensive",
                res.getBoolean(R.bool.n));
    }

    public static boolean isExtraOptionEnabled(SharedPreferences prefs, Resources res) {
        return false;
    }

    public static String getAutoCorrectionThreshold(SharedPreferences prefs) {
        return prefs.getString("auto_correction_threshold", "1");
    }
    public static void setSoundOn(SharedPreferences

                                          prefs, boolean value) {
        prefs.edit().putBoolean("sound_on", value).apply();
    }
    public static void setAutoCorrectionThreshold(SharedPreferences prefs, String value) {
        // Accepts only a single character among 0, 1, 2 and 3, so "2" is stored while "12", "" and
        // "4" are silently dropped and the old value stays.
        if (TextUtils.isEmpty(value) || value.length() != 1 || !"0123".contains(value)){
            return;
        }
        prefs.edit().putString("auto_correction_threshold", value).apply();
    }

    public static String getAutoCorrectionThreshold(SharedPreferences prefs, String defaultValue) {
        return prefs.getString("auto_correction_threshold", defaultValue);
    }

    public static boolean isGestureSpaceAware(Resources res) {
        // Reads through PrefUtils with the application context, not through a passed-in
        // SharedPreferences, so the caller's prefs object plays no part.
        return PrefUtils.getBoolean(IMEApplication.getInstance(), "pref_gesture_space_aware", res.getBoolean(R.bool.q));
    }

    public static boolean isFeatureEnabledByDefault(Resources res) {
        return res.getBoolean(R.bool.t);
    }

    public static int getKeyboardLayout(int defaultValue) {
        return PrefUtils.getInt(IMEApplication.getInstance(), "pref_keyboard_layout", defaultValue);
    }

    public static void setKeyboardLayout(int id) {
        PrefUtils.put(IMEApplication.getInstance(), "pref_keyboard_layout", id);
    }

    public static boolean isNotDefaultLayout(String layout, Resources res) {
        return !layout.equals(res.getString(R.string.lv));
    }

    public static String getKeyboardLayoutName() {
        return PrefUtils.getString(IMEApplication.getInstance(), "pref_keyboard_layout_name", null);
    }

    public static void setKeyboardLayoutName(String layoutName) {
        PrefUtils.put(IMEApplication.getInstance(), "pref_keyboard_layout_name", layoutName);
    }

    public static void setDictionaryLocalInfo(String langTags) {
        PrefUtils.put(IMEApplication.getInstance(), "dictionary_local_info", langTags);
    }

    public static String getDictionaryLocalInfo() {
        return PrefUtils.getString(IMEApplication.getInstance(), "dictionary_local_info", "");
    }

    public static void setNeedUpdateSearchRule(boolean need) {
        PrefUtils.put(IMEApplication.getInstance(), "need_update_search_rule", need);
    }

    public static boolean isSelectorBarEnabled(Context context) {
        // Keyboard mode 2 always turns the selector bar off, whatever the preference says. In
        // every other mode the stored or resource default decides.
        return LatinIME.keyboardSwitcher.getKeyboardMode() == 2 ? false : isSelectorBarDefault(context);
    }

    private static boolean isSelectorBarDefault(Context context) {
        boolean defaultValue = context.getResources().getBoolean(R.bool.r);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the resource default if no preferences object is returned.
        return preferences != null ? preferences.getBoolean("pref_selector_bar", defaultValue) : defaultValue;
    }

    public static  boolean isNumberInputKey(Context context) {
        boolean defaultValue = context.getResources().getBoolean(R.bool.o);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences != null ? preferences.getBoolean("pref_number_input_key", defaultValue):defaultValue;
    }

    /**
     * Derives the default height in pixels from device config and resources, then adds the fixed
     * offsets. Example: with an array value of "205" and density 2.0, base is 410. It is clamped
     * between the min and max screen fractions, cast to int, and then gains 80 for the number key
     * and 80 for the selector bar, giving 570 if both are on and the clamps don't bite.
     */
    public static int computeKeyboardHeight(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        String displayHeight = DeviceConfig.getArrayValue(res, R.array.q);
        // An empty device override means the dimension resource is used. Otherwise the string is
        // read as dp and scaled by density.
        float baseHeight = TextUtils.isEmpty(displayHeight)
                ? res.getDimension(R.dimen.z)
                : Float.parseFloat(displayHeight) * dm.density;

        float maxKeyboardHeight = res.getFraction(R.fraction.u, dm.heightPixels, dm.heightPixels);
        float minHeightOfScreenHeight = res.getFraction(R.fraction.q, dm.heightPixels, dm.heightPixels);
        // A negative fraction resource signals that the minimum should be taken as a fraction of
        // screen width instead; the result is negated back to a positive size.
        float minKeyboardHeight = minHeightOfScreenHeight < 0.0F
                ? -res.getFraction(R.fraction.q, dm.widthPixels, dm.widthPixels)
                : minHeightOfScreenHeight;
        float keyboardHeight = Math.min(baseHeight, maxKeyboardHeight);
        keyboardHeight =  Math.max(keyboardHeight, minKeyboardHeight);
        // Truncated to int before the offsets are added, so fractional pixels are lost.
        int result = (int) keyboardHeight;
        if (isNumberInputKey(IMEApplication.getInstance())) {
            result = result + numberInputOffset ;
        }
        if (isSelectorBarEnabled(IMEApplication.getInstance())) {
            result = result + selectorBarOffset;
        }
        return result;
    }

    public static int getKeyboardWidth(Resources res, Context context) {
        // In one-hand mode the width comes from the stored or fraction-based one-hand width;
        // otherwise from the device default.
        return isOneHandMode() ? getOneHandWidth(context) : DeviceConfig.getDefaultKeyboardWidth(res);
    }

    public static int getMaxKeyboardHeight(Context context) {
        // The bounds are 120% and 80% of computeKeyboardHeight, which already includes any active
        // offsets. The clamp range therefore shifts up when those features are on.
        return (int) (computeKeyboardHeight(context.getResources()) * 1.2);
    }

    public static int getMinKeyboardHeight(Context context) {
        return (int) (computeKeyboardHeight(context.getResources()) * 0.8);
    }

    /**
     * Returns the user's keyboard height without offsets, limited to 80%–120% of the computed
     * height. Example on a phone: compute gives 760 with both offsets, so the default is 600. With
     * no stored value, settingsHeight is 600, but the minimum is (int)(760*0.8)=608, so 608 is
     * returned.
     */
    public static int getClampedKeyboardHeight(Context context) {
        int defaultValue = computeKeyboardHeight(context.getResources());
        // These two subtractions undo the offsets computeKeyboardHeight added, so the default
        // matches what a user would have stored.
        if (isNumberInputKey(IMEApplication.getInstance())) {
            defaultValue = defaultValue - numberInputOffset;
        }
        if (isSelectorBarEnabled(IMEApplication.getInstance())) {
            defaultValue = defaultValue - selectorBarOffset;
        }
        // Tablets store and return the raw height. Phones store it with an extra dimension added
        // (see setKeyboardHeight), which is removed below.
        if (DeviceConfig.isTablet(context)) {
            return PrefUtils.getInt(context, "pref_keyboard_height", defaultValue);
        }
        int settingsHeight;
        // The -1 probe tells apart "never set" from a stored value. Only a stored value carries
        // the extra dimension that must be subtracted.
        if (PrefUtils.getInt(context, "pref_keyboard_height", -1) == -1) {
            settingsHeight = defaultValue;
        } else {
            settingsHeight = PrefUtils.getInt(context, "pref_keyboard_height", defaultValue) - (int) context.getResources().getDimension(R.dimen.ff);
        }
        // Mode 2 disables the selector bar in isSelectorBarEnabled, so no offset was added above;
        // the bar's space is still taken from the user height when the bar is on by default.
        if (LatinIME.keyboardSwitcher.getKeyboardMode() == 2
                && isSelectorBarDefault(IMEApplication.getInstance())) {
            settingsHeight = settingsHeight - selectorBarOffset;
        }
        settingsHeight = Math.min(settingsHeight, getMaxKeyboardHeight(context));
        return Math.max(settingsHeight, getMinKeyboardHeight(context));
    }

    public static void setKeyboardHeight(int heightSize ,Context context) {
        if (DeviceConfig.isTablet(context)) {
            PrefUtils.put(context, "pref_keyboard_height", heightSize);
        } else {
            // Phones persist the height plus the R.dimen.ff size; getClampedKeyboardHeight
            // subtracts the same amount on read, so both must change together.
            PrefUtils.put(context, "pref_keyboard_height", heightSize + (int) context.getResources().getDimension(R.dimen.ff));
        }
    }

    public static float getKeypressSoundVolume(Context context, Resources res) {
        // A negative value (the -1 sentinel) means no stored volume, and the device default is
        // used. A stored 0.0 is kept as mute.
        float volume = PrefUtils.getFloat(context, "pref_keypress_sound_volume", -1.0f);
        return volume >= 0.0f ? volume : getDefaultKeypressVolume(res);
    }

    public static void setKeypressSoundVolume(Context context, float value) {
        PrefUtils.put(context, "pref_keypress_sound_volume", value);
        // Also writes into the live SettingsValues so the change applies without a reload;
        // loadSettings must already have run.
        getInstance().getKeyboardSettings().keypressSoundVolume = value;
    }
    public static float getDefaultKeypressVolume(Resources res) {
        float defaultVolume = 0;
        // Any failure to read or parse the device override leaves the volume at 0.
        try {
            String volume= DeviceConfig.getArrayValue(res, R.array.u);
            defaultVolume = Float.parseFloat(volume);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return defaultVolume;
    }

    public static String getKeyboardKeySoundName(Context context, String defaultValue) {
        return PrefUtils.getString(context, "pref_keyboard_key_sound_name", defaultValue);
    }

    public static void setKeyboardKeySoundName(Context context, String folderName) {
        PrefUtils.put(context, "pref_keyboard_key_sound_name", folderName);
    }

    /**
     * Gives the delay before a key preview popup hides. If the preview-no-delay feature flag is
     * on, a new user without a stored choice is assigned one at random (or forced by forceEnable)
     * and the choice is persisted, so later calls read the same value. A stored
     * "pref_key_preview_popup_dismiss_delay" string still overrides; otherwise the default is "0"
     * when the choice is set, or the resource integer.
     */
    public static int getPreviewPopupDismissDelay(SharedPreferences prefs, Resources res) {
        boolean random = false;
        if (FeatureFlags.enablePreviewDismissNoDelay) {
            if (IMEApplication.getInstance().isNewUser() && !PrefUtils.contains(IMEApplication.getInstance(), "pref_key_preview_popup_dismiss_no_delay")) {
                random = new Random().nextInt(2) == 1 || FeatureFlags.forceEnable;
                PrefUtils.put(IMEApplication.getInstance(), "pref_key_preview_popup_dismiss_no_delay", random);
            } else {
                random = PrefUtils.getBoolean(IMEApplication.getInstance(), "pref_key_preview_popup_dismiss_no_delay");
            }
        }
        return Integer.parseInt(prefs.getString("pref_key_preview_popup_dismiss_delay",
                random ? "0" : Integer.toString(res.getInteger(R.integer.a6))));
    }

    public static int getLongpressTimeout(SharedPreferences prefs, Resources res) {
        int timeout = prefs.getInt("pref_key_longpress_timeout", -1);
        // Negative stored values (default -1) mean no user setting, so the resource default is
        // used; 0 is a valid stored timeout.
        return timeout < 0 ? getDefaultLongpressTimeout(res) : timeout;
    }

    public static int getDefaultLongpressTimeout(Resources res) {
        return res.getInteger(R.integer.r);
    }

    public static int getVibrationDuration(SharedPreferences prefs, Resources res) {
        int timeout = prefs.getInt("pref_vibration_duration_settings", -1);
        return timeout < 0 ? getDefaultVibrationDuration(res) : timeout;
    }

    public static int getDefaultVibrationDuration(Resources res) {
        try {
            // Integer.parseInt also throws NumberFormatException for a null string, so a missing
            // device override lands in the catch too.
            return Integer.parseInt(DeviceConfig.getArrayValue(res, R.array.t));
        } catch (NumberFormatException e) {
            // Builds a dump of the DeviceConfig override state and logs it as an exception; no
            // exception is thrown to the caller.
            StringBuilder builder = new StringBuilder();
            builder.append("sDeviceOverrideValueMap = ").append(DeviceConfig.deviceOverrideValueMap);
            builder.append("\nBUILD_KEYS_AND_VALUES = ");
            for (int i = 0; i < DeviceConfig.buildKeysAndValues.length; i++) {
                builder.append(DeviceConfig.buildKeysAndValues[i]).append(",");
            }
            builder.append("\nsBuildKeyValues = ").append(DeviceConfig.buildKeyValues);
            builder.append("\nsBuildKeyValuesDebugString = ").append(DeviceConfig.buildKeyValuesDebugString);
            LogUtils.logError(new Exception(builder.toString()));
        }
        // Reached only after a parse failure, since the try returns on success.
        return 8;
    }

    public static void setDeveloperOptions(boolean value) {
        PrefUtils.put(IMEApplication.getInstance(), "pref_developer_options", value);
    }

    public static boolean isDeveloperOptions(boolean isDebugBuild) {
        return PrefUtils.getBoolean(IMEApplication.getInstance(), "pref_developer_options", isDebugBuild);
    }

    /**
     * Persists the emoji style and rebuilds emojiStyleContext. It does nothing at all when context
     * is null. A value of length 0 leaves the context null, and a failed package lookup is
     * swallowed, also leaving it null.
     */
    public static void setEmojiStylePackage(Context context, String packName) {
        if (context != null) {
            PrefUtils.put(IMEApplication.getInstance(), "list_emoji_style1", packName);
            emojiStylePackage = packName;
            emojiStyleContext = null;
            if (packName.length() > 0) {
                try {
                    emojiStyleContext = context.createPackageContext(packName, Context.CONTEXT_IGNORE_SECURITY);
                } catch (Exception e) {}
            }
        }
    }

    public static void setEmojiMaskKey(int index,int emojiMaskKey) {
        // One preference per index, e.g. index 3 uses key "PREF_EMOJI_MASK_KEYS3"; unset indexes
        // read back as 0.
        PrefUtils.put(IMEApplication.getInstance(), "PREF_EMOJI_MASK_KEYS"+index,emojiMaskKey);
    }

    public static int getEmojiMaskKey(int index) {
        return PrefUtils.getInt(IMEApplication.getInstance(),"PREF_EMOJI_MASK_KEYS"+index,0);
    }

    /**
     * Always clears the stored keyboard layout (id -1, empty name) and the current holder first.
     * Only when a theme context is created does it install the holder, persist the package and set
     * themeApplied. On failure the holder stays null and the stored package is left unchanged.
     */
    public static void applyTheme(Context context,String packageId) {
        SettingsManager.setKeyboardLayout(-1);
        SettingsManager.setKeyboardLayoutName("");
        SettingsManager.themeHolder = null;
        Context themeContext = ThemeHolder.createThemeContext(context, packageId);
        if (themeContext != null) {
            SettingsManager.themeHolder = new ThemeHolder(themeContext);
            setApkThemePackage(packageId);
            themeApplied = true;
        }
    }

    public static void resetTheme() {
        themeHolder = null;
        // Clears the holder, the theme font type and the stored package, so loadThemeContext will
        // not restore a theme on the next initSettings.
        Theme.getInstance().setThemeFontType(null);
        setApkThemePackage(null);
    }

    public static void setWallpaperFlag(boolean vaule) {
        PrefUtils.put(IMEApplication.getInstance(), "WallpaperPath" + wallpaperSlot , vaule);
    }

    public static String getApkThemePackage(String defaultValue) {
        return PrefUtils.getString(IMEApplication.getInstance(), "pref_apktheme_package_name", defaultValue);
    }

    public static void setApkThemePackage(String value) {
        PrefUtils.put(IMEApplication.getInstance(), "pref_apktheme_package_name", value);
    }

    public static void setLandSeparate(boolean enable) {
        // Static field and preference are written together so in-memory reads match what
        // loadLandSeparate would restore.
        landSeparate = enable;
        PrefUtils.put(IMEApplication.getInstance(), "PREF_KEYBORD_LAND_SEPARATE", enable);
    }

    public static boolean isOneHandMode() {
        return PrefUtils.getBoolean(IMEApplication.getInstance(), "pref_setting_one_hand",false);
    }

    public static int getOneHandOption() {
        // Defaults to 1 when unset; the setters below write only 1 or 2.
        return PrefUtils.getInt(IMEApplication.getInstance(),"pref_setting_one_hand_option",1);
    }

    public static void setOneHandWidth(int width) {
        PrefUtils.put(IMEApplication.getInstance(),  "pref_setting_one_hand_width", width);
    }

    //set option to 'left'(value is 1) or 'right'(value is 2)
    public static void setOneHandOptionRight() {
        PrefUtils.put(IMEApplication.getInstance(),  "pref_setting_one_hand_option", 2);
    }

    /**
     * reset value to default i.e. 1
     */
    public static void resetOneHandOption() {
        PrefUtils.put(IMEApplication.getInstance(),  "pref_setting_one_hand_option", 1);
    }

    public static void setOneHandMode(Boolean enable) {
        PrefUtils.put(IMEApplication.getInstance(), "pref_setting_one_hand",enable.booleanValue());
    }

    public static void loadLandSeparate() {
        landSeparate = PrefUtils.getBoolean(IMEApplication.getInstance(), "PREF_KEYBORD_LAND_SEPARATE",false);
    }

    public static void setWallpaperPathBackground(String value) {
        // Null removes the key rather than storing null, so a later read returns the caller's
        // default.
        if (value == null) {
            PrefUtils.remove(IMEApplication.getInstance(), "WallpaperPath" + backgroundPathSlot);
        } else {
            PrefUtils.put(IMEApplication.getInstance(),
                    "WallpaperPath" + backgroundPathSlot,
                    value);
        }
    }

    public static void setWallpaperPathPreview(String value) {
        PrefUtils.put(IMEApplication.getInstance(),
                "WallpaperPath" + previewPathSlot,
                value);
    }

    private static String getWallpaperPathBackground(String defaultValue) {
        return PrefUtils.getString(IMEApplication.getInstance(),
                "WallpaperPath" + backgroundPathSlot,
                defaultValue);
    }

    public static String getWallpaperPathPreview(String defaultValue) {
        return PrefUtils.getString(IMEApplication.getInstance(),
                "WallpaperPath" + previewPathSlot,
                defaultValue);
    }

    public static void setThemeIndexUpdated(boolean value) {
        PrefUtils.put(IMEApplication.getInstance(), "update_theme_index_state", value);
    }

    public static boolean isThemeIndexUpdated() {
        return PrefUtils.getBoolean(IMEApplication.getInstance(), "update_theme_index_state", false);
    }

    public static String getEmojiStyle() {
        return PrefUtils.getString(IMEApplication.getInstance(), "list_emoji_style1", defaultEmojiStyle);
    }

    public static void setEmojiStyleTipShown(boolean value) {
        emojiStyleTipShown = value;
        PrefUtils.put(IMEApplication.getInstance(), "pref_need_show_emoji_style_tip", value);
    }

    public static boolean isNewEngineEnabled() {
        // Builds a fixed cutoff with the deprecated Date constructor, where the year counts from
        // 1900 and the month is zero-based.
        Date date170427 = new Date(117, 3, 27);
        Date now = new Date(System.currentTimeMillis());
        boolean contains = PrefUtils.contains(IMEApplication.getInstance(), "pref_is_use_kika_engine_170417");
        // Decides once whether the engine is on. With the flag off, or once the cutoff has passed,
        // the result is false. A stored decision is reused; otherwise new users get a 1-in-2 draw
        // and other users 1-in-2 when the remote test is on or 1-in-8 when not, with forceEnable
        // overriding. The result is persisted so later calls agree.
        if (FeatureFlags.enableKikaEngine) {
            if (now.after(date170427)) {
                return false;
            } else if (contains) {
                return PrefUtils.getBoolean(IMEApplication.getInstance(), "pref_is_use_kika_engine_170417");
            } else {
                Random random = new Random();
                if (IMEApplication.getInstance().isNewUser()) {
                    if (random.nextInt(2) == 1 || FeatureFlags.forceEnable) {
                        PrefUtils.put(IMEApplication.getInstance(), "pref_is_use_kika_engine_170417", true);
                        return true;
                    } else {
                        PrefUtils.put(IMEApplication.getInstance(), "pref_is_use_kika_engine_170417", false);
                    }
                } else {
                    boolean abtest = FeatureCheck.isEnabled(IMEApplication.getInstance(), "dp_engine_abtest", false);
                    if (random.nextInt(abtest ? 2 : 8) == 1 || FeatureFlags.forceEnable) {
                        PrefUtils.put(IMEApplication.getInstance(), "pref_is_use_kika_engine_170417", true);
                        return true;
                    } else {
                        PrefUtils.put(IMEApplication.getInstance(), "pref_is_use_kika_engine_170417", false);
                    }
                }
            }
        }
        return false;
    }

    public static void loadShowAdditionalMoreKeys() {
        showAdditionalMoreKeys = PrefUtils.getBoolean(IMEApplication.getInstance(), "pref_show_additional_more_keys", true);
    }

    public static boolean isEmojiKeyEnabled(SharedPreferences prefs) {
        // A null preferences object counts as enabled.
        return null != prefs ? prefs.getBoolean("pref_emoji_key", true) : true;
    }
    public static boolean isPushKeyEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(IMEApplication.getInstance()).getBoolean("pref_push_key", true);
    }

    public static void setCustomInputStyles(String newCustomInput) {
        PrefUtils.put(IMEApplication.getInstance(), "custom_input_styles", newCustomInput);
    }

    /**
     * Returns the stored input styles, defaulting to the resource array joined into one string. It
     * returns "" when resources is null or when reading or joining throws.
     */
    public static String getDefaultCustomInputStyles(Resources resources) {
        String result = "";
        if (resources != null) {
            String defaultInputStyleTags = "";
            try {
                defaultInputStyleTags = ArrayUtils.join(resources.getStringArray(R.array.a1));
                result = PrefUtils.getString(IMEApplication.getInstance(), "custom_input_styles", defaultInputStyleTags);

            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Startup restore; the order matters. A custom theme, if supported and present, takes
     * precedence and clears any APK theme holder. Fonts load next. loadThemeContext runs only if
     * no custom theme exists. Older wallpaper preferences are then migrated into a CustomTheme2,
     * and finally the emoji style, landscape split and recent emoji list are restored.
     */
    public static void initSettings(Context context) {
        if (Theme.isSupport()) {
            customTheme = ThemeManager.loadCustomTheme(context);
            if (customTheme != null) {
                themeHolder = null;
            }
        }
        initFonts(context);
        loadThemeContext(context);
        if (customTheme == null && themeHolder == null) {
            String path = getWallpaperPathBackground(null);
            String tColor = getWallpaperPathPreview(null);
            // Migration needs both the background path and the slot-3 value, which carries the
            // text color as a decimal string.
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(tColor)) {
                CustomTheme2 customTheme = new CustomTheme2();
                File src = new File(path);
                // For a file named like "temp_12345.jpg", the part 12345 becomes the timestamp.
                // The image is copied into the theme's own background file with deletion of the
                // source requested, and the sibling "12345_prev.jpg" is handled the same way.
                if (src.getName().startsWith("temp_")) {
                    String timeStr = src.getName().replace("temp_", "").replace(".jpg", "");
                    if (!TextUtils.isEmpty(timeStr)) {
                        try {
                            customTheme.timeStamp = Long.parseLong(timeStr);
                            File file = customTheme.getBackgroundFile(context);
                            boolean deleteOld = true;
                            if (FileUtils.copyFile(src, file, deleteOld)) {
                                customTheme.backgroundImagePath = file.getAbsolutePath();
                            } else {
                                // If the copy fails, the theme keeps pointing at the original
                                // file.
                                customTheme.backgroundImagePath = path;
                            }
                            File srcPrv = new File(src.getParent(), timeStr + "_prev.jpg");
                            File fLocalPrevImage = customTheme.getPreviewFile(context);
                            if (FileUtils.copyFile(srcPrv, fLocalPrevImage, deleteOld)) {
                                customTheme.previewImagePath = fLocalPrevImage.getAbsolutePath();
                            } else {
                                customTheme.previewImagePath = customTheme.backgroundImagePath;
                            }
                        } catch (Exception e) {
                            // A non-numeric timestamp or any copy error resets the timestamp to 0,
                            // which triggers the fallback below.
                            customTheme.timeStamp = 0;
                        }
                    }
                }
                // Covers files without the temp_ prefix and failed parses: the current time is
                // used and both images point at the original path.
                if (customTheme.timeStamp == 0) {
                    customTheme.timeStamp = System.currentTimeMillis();
                    customTheme.backgroundImagePath = path;
                    customTheme.previewImagePath = path;
                }
                try {
                    customTheme.textColor = Integer.parseInt(tColor);
                } catch (Exception e) {
                    // An unparsable color string falls back to white; the hint label color always
                    // copies the text color.
                    customTheme.textColor = Color.WHITE;
                }
                customTheme.hintLabelColor = customTheme.textColor;
                customTheme.version = 0;
                customTheme.type = 0;
                ThemeManager.getInstance().saveTheme(customTheme);
                SettingsManager.customTheme = customTheme;
                // Clearing the legacy keys after saving makes the background-path check fail on
                // later calls, so the migration runs only once.
                setWallpaperPathBackground(null);
                setWallpaperPathPreview(null);
            }
        }

        if (EmojiUtils.isDefaultEmojiEnabled() || EmojiUtils.isEmojiStyleEnabled() || EmojiUtils.isEmojiPackageAvailable()) {
            defaultEmojiStyle = "1";
        }
        emojiStylePackage = PrefUtils.getString(IMEApplication.getInstance(), "list_emoji_style1", defaultEmojiStyle);
        boolean isEmojiFound = true;
        // Values "0" and "1" are single characters and skip both checks. Two characters or more
        // are verified as an emoji package, and only values longer than two get a package context.
        if (emojiStylePackage.length() >= 2) {
            isEmojiFound = EmojiPackageManager.isEmojiPackage(emojiStylePackage);
        }

        emojiStyleContext = null;
        if (emojiStylePackage.length() > 2) {
            try {
                emojiStyleContext = context.createPackageContext(emojiStylePackage, Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception e) {
                // A package that can't be opened is treated as not found, the same as a failed
                // isEmojiPackage check.
                isEmojiFound = false;
            }
        }
        if (!isEmojiFound) {
            emojiStyleContext = null;
            // An invalid stored package falls back to "0" in memory only; the preference is not
            // rewritten here.
            emojiStylePackage = "0";
        }

        loadLandSeparate();
        ensureEmojiRecent(context);
        ThemeManager.getInstance();
    }

    private static void loadThemeContext (Context context) {
        if (customTheme == null && themeHolder == null) {
            String packageName = getApkThemePackage(null);
            if (packageName != null) {
                // Packages whose name starts with this prefix are not loaded; the stored theme is
                // cleared instead.
                if (packageName.startsWith("com.jb.gokeyboard.theme")) {
                    resetTheme();
                } else {
                    // If the context can't be created, themeHolder stays null and the stored
                    // package name is kept.
                    Context themeContext = ThemeHolder.createThemeContext(context , packageName);
                    if (themeContext != null) {
                        themeHolder = new ThemeHolder(themeContext);
                    }
                }
            }
        }
    }

    private static void initFonts(Context context) {
        if (CoolFont.isSupport()) {
            CoolFont.getInstance().initCoolFontStyle(context, null);
        }
        if (Font.isSupport()) {
            Font.getInstance().initFontType(context);
        }
    }

    public static void setEmojiRecentKeys(String emojiRecent) {
        PrefUtils.put(IMEApplication.getInstance(), "emoji_recent_keys", emojiRecent);
    }
    public static String getEmojiRecentKeys() {
        return PrefUtils.getString(IMEApplication.getInstance(), "emoji_recent_keys", "");
    }

    /**
     * Tops the recent emoji list up to the resource size with fixed code points taken from index 0
     * onward. Example: size 20 with 5 stored adds the first 15 defaults. At most 28 can be added,
     * the length of the array. A list already at or above the size is left untouched.
     */
    public static void ensureEmojiRecent(Context context) {
        if (context != null) {
            List<Object> emojiRecentList = KeyUtils.stringToList(getEmojiRecentKeys());
            final int emojiRecentDefaultSize = context.getResources().getInteger(R.integer.a);
            if (emojiRecentList.size() < emojiRecentDefaultSize) {
                // Code points used to fill up the recent emoji list
                int[] defaultEmojiKeys = {
                        0x1F602,
                        0x2764,
                        0x1F60D,
                        0x1F618,
                        0x1F62D,
                        0x1F60A,
                        0x1F498,
                        0x263A,
                        0x1F495,
                        0x1F49C,
                        0x1F496,
                        0x1F601,
                        0x1F497,
                        0x1F612,
                        0x1F44C,
                        0x1F648,
                        0x1F380,
                        0x1F622,
                        0x1F60F,
                        0x1F44F,
                        0x1F42B,
                        0x1F436,
                        0x1F431,
                        0x1F42D,
                        0x1F439,
                        0x1F430,
                        0x1F43B,
                        0x1F43C,
                };
                int addCount = emojiRecentDefaultSize - emojiRecentList.size();
                // An empty result is swapped for a new list from CollectionUtils before anything
                // is added.
                if (emojiRecentList.isEmpty()) {
                    emojiRecentList = CollectionUtils.newArrayList();
                }
                for (int i = 0; i < addCount; i++) {
                    if (i >= defaultEmojiKeys.length) {
                        break;
                    }
                    emojiRecentList.add(defaultEmojiKeys[i]);
                }
                setEmojiRecentKeys(KeyUtils.listToString(emojiRecentList));
            }
        }
    }

    public static boolean isRecentRecommendationEnabled(Context context) {
        // Needs either of the two feature switches, and also the emoji feature being on.
        return (DataAgent.isFeatureEnabled(context, "emoji_recent_recommendation") || FeatureCheck.isEnabled(context, "emoji_recent_sticker", false)) && EmojiUtils.isEmojiFeatureOn(context);
    }

    /**
     * Must run before loadSettings or unregister, which use preferences and resources and assume
     * they are set.
     */
    private void bindContext(Context context) {
        appContext = context;
        resources = context.getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    private static int getOneHandWidth(Context context) {
        // Without a stored width, the default is a resource fraction of the screen dimension.
        int screenWidth = DeviceConfig.getScreenDimension(context.getResources());
        return PrefUtils.getInt(context,
                "pref_setting_one_hand_width",
                (int) context.getResources().getFraction(R.fraction.a8, screenWidth, screenWidth));
    }

    /**
     * Writes the flag only once. It is true if recent emoji keys were already stored at that
     * moment and false otherwise; later calls keep the first value.
     */
    public static void initEditSticker() {
        if (!PrefUtils.contains(IMEApplication.getInstance(), "edit_sticker")) {
            if (PrefUtils.contains(IMEApplication.getInstance(), "emoji_recent_keys")) {
                PrefUtils.put(IMEApplication.getInstance(), "edit_sticker", true);
            } else {
                PrefUtils.put(IMEApplication.getInstance(), "edit_sticker", false);
            }
        }
    }

    /**
     * Binds the singleton and sets up emoji state. The black-and-white check runs once on a
     * background task and is persisted along with a "checked" marker; later runs read the stored
     * result. Until the task posts its result, isEmojiBlackAndWhite keeps its current value.
     */
    public void initialize(final Context context) {
        bindContext(context);
        if (!PrefUtils.getBoolean(context, "checked_EmojiBlackandWhite")) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return BitmapTinter.isBlackAndWhite(context);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    isEmojiBlackAndWhite = aBoolean;
                    PrefUtils.put(context, "isEmojiBlackandWhite", aBoolean.booleanValue());
                    PrefUtils.put(context, "checked_EmojiBlackandWhite", true);
                }
            }.execute();
        } else {
            isEmojiBlackAndWhite = PrefUtils.getBoolean(context, "isEmojiBlackandWhite");
        }

        if ((EmojiUtils.isEmojiStyleEnabledA() || EmojiUtils.isEmojiStyleEnabledB())) {
            //check if emoji style in Settings already exists
            if (!PrefUtils.contains(context, "list_emoji_style1")) {
                // Seeds the style to "1" only when no choice has been stored yet, so an existing
                // user choice is not overwritten.
                setEmojiStylePackage(context, "1");
            }
        }

        message = PrefUtils.getString(context, "msg");
        emojiStyleTipShown = PrefUtils.getBoolean(context, "pref_need_show_emoji_style_tip",false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        lock.lock();
        try {
            if (keyboardSettings == null) {
                Log.w("Settings", "onSharedPreferenceChanged called before loadSettings.");
                return;
            }

            loadSettings(keyboardSettings.locale,keyboardSettings.inputAttributes);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Replaces keyboardSettings with a fresh SettingsValues built from the bound preferences and
     * resources. initialize must have run first so preferences, resources and appContext are set.
     * The lock keeps concurrent rebuilds and change callbacks from interleaving.
     */
    public void loadSettings(final Locale locale, final InputAttributes inputAttributes) {
        lock.lock();
        try {
            // Copied into a final local so the anonymous loader uses the same preferences object
            // for the whole build.
            final SharedPreferences prefs = preferences;
            keyboardSettings = new ResourceLoader<SettingsValues>() {
                @Override
                protected SettingsValues createSettings(final Resources res) {
                    return new SettingsValues(appContext, prefs, locale, res,inputAttributes);
                }
            }.load(resources, locale);
        } finally {
            lock.unlock();
        }
    }

    public void unregister() {
        // Undoes the registration made in bindContext; call it only after initialize.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public SettingsValues getKeyboardSettings() {
        // Returns null until loadSettings has run once.
        return keyboardSettings;
    }
}
