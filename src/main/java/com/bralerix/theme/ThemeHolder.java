package com.bralerix.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.model.CustomTheme2;

/**
 * The resources of an applied theme package. A theme plugin names its resources after the
 * keyboard's theme attributes: attribute index i is the resource named ATTRS[i] (a color or a
 * drawable) in the package. A theme may also carry a toolbar promotion: the drawable
 * "keyboard_toolbar_ad_image" with the strings "keyboard_toolbar_ad_title" and
 * "keyboard_toolbar_ad_url".
 */
public class ThemeHolder {

    public static final int KEYBOARD_BACKGROUND = 0;
    public static final int KEY_TEXT_COLOR = 1;
    public static final int KEY_HINT_LABEL_COLOR = 3;
    public static final int KEY_COLOR = 4;
    public static final int FUNCTIONAL_KEY_COLOR = 5;
    public static final int KEY_PRESSED_COLOR = 8;
    public static final int KEYBOARD_BACKGROUND_COLOR = 9;

    /** The resource names of the theme attributes, by index. */
    public static final String[] ATTRS = {
            "keyboard_background", "key_text_color", "emoji_tab_label_color", "key_hint_label_color",
            "key_background_color", "functional_key_background_color", "delete_icon", "back_icon",
            "key_pressed_color", "keyboard_background_color", "suggestion_background",
            "search_bar_background", "key_preview_background", "key_preview_text_color",
            "suggestion_text_color", "suggestion_valid_color", "suggestion_auto_correct_color",
            "gesture_trail_color", "space_bar_text_color", "emoji_background",
            "emoji_tab_background", "emoji_divider_color", "more_keys_background",
            "more_keys_text_color", "toolbar_background", "toolbar_icon", "toolbar_divider_color",
            "menu_background", "toolbar_text_color", "menu_text_color", "menu_icon_color",
            "popup_background", "popup_text_color", "clipboard_background", "clipboard_text_color",
            "voice_background", "voice_text_color", "emoji_tab_label_selected_color",
            "emoji_tab_indicator_color", "emoji_bar_color", "emoji_icon_color",
            "emoji_pressed_color"
    };

    private final Context themeContext;
    private final Resources resources;
    private final String packageName;

    /** True when the theme carries a toolbar promotion. */
    public boolean enabled;
    public String title;
    public String url;

    public ThemeHolder(Context themeContext) {
        this.themeContext = themeContext;
        this.resources = themeContext.getResources();
        this.packageName = themeContext.getPackageName();
        this.title = getString("keyboard_toolbar_ad_title");
        this.url = getString("keyboard_toolbar_ad_url");
        this.enabled = getIdentifier("keyboard_toolbar_ad_image", "drawable") != 0;
    }

    /**
     * A context on the theme package's resources, or null when it is not installed.
     */
    public static Context createThemeContext(Context context, String packageName) {
        return ThemeContextUtils.getPackageContext(context, packageName);
    }

    public String getPackageName() {
        return packageName;
    }

    public Context getThemeContext() {
        return themeContext;
    }

    private int getIdentifier(String name, String type) {
        return resources.getIdentifier(name, type, packageName);
    }

    private String getString(String name) {
        int id = getIdentifier(name, "string");
        return id == 0 ? null : resources.getString(id);
    }

    /**
     * The color of attribute index, or defaultColor when the theme doesn't set it.
     */
    public int getColor(int index, int defaultColor) {
        if (index < 0 || index >= ATTRS.length) {
            return defaultColor;
        }
        int id = getIdentifier(ATTRS[index], "color");
        if (id == 0) {
            return defaultColor;
        }
        try {
            return resources.getColor(id);
        } catch (Resources.NotFoundException e) {
            return defaultColor;
        }
    }

    /**
     * The color list of attribute index, or null when the theme doesn't set it.
     */
    public ColorStateList getColorStateList(int index) {
        if (index < 0 || index >= ATTRS.length) {
            return null;
        }
        int id = getIdentifier(ATTRS[index], "color");
        if (id == 0) {
            return null;
        }
        try {
            return resources.getColorStateList(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * The drawable of attribute index (a drawable, or a color as a flat drawable), or null when
     * the theme doesn't set it.
     */
    public Drawable getDrawable(int index) {
        if (index < 0 || index >= ATTRS.length) {
            return null;
        }
        Drawable drawable = getDrawable(ATTRS[index]);
        if (drawable == null) {
            int id = getIdentifier(ATTRS[index], "color");
            if (id != 0) {
                drawable = new ColorDrawable(resources.getColor(id));
            }
        }
        return drawable;
    }

    /**
     * The theme's drawable of that name, or null.
     */
    public Drawable getDrawable(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int id = getIdentifier(name, "drawable");
        if (id == 0) {
            return null;
        }
        try {
            return resources.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The custom theme's decoded picture, and the file state it was decoded from. */
    private static Drawable sBackground;
    private static String sBackgroundVersion;

    /**
     * The picture the keyboard shows behind its keys: a custom theme's image, or a theme
     * package's keyboard background; null for the built-in theme and flat custom themes.
     */
    public static Drawable keyboardBackground(Context context) {
        CustomTheme2 customTheme = SettingsManager.customTheme;
        if (customTheme != null) {
            if (customTheme.isFlatResource() || customTheme.backgroundImagePath == null) {
                return null;
            }
            // The keyboard loads on every editor: the picture is decoded again only when its file changed.
            java.io.File file = new java.io.File(customTheme.backgroundImagePath);
            String version = file.getPath() + ':' + file.lastModified() + ':' + file.length();
            if (!version.equals(sBackgroundVersion)) {
                android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(file.getPath());
                sBackground = picture == null ? null : new android.graphics.drawable.BitmapDrawable(context.getResources(), picture);
                sBackgroundVersion = version;
            }
            return sBackground;
        }
        return SettingsManager.themeHolder != null ? SettingsManager.themeHolder.getDrawable(KEYBOARD_BACKGROUND) : null;
    }

    /**
     * Sets the key colors the keyboard draws with from the applied theme: a custom theme's text
     * colors over its border color, or a theme package's colors; the built-in colors stay
     * otherwise.
     */
    public static void applyKeyColors(KeyDrawParams params) {
        CustomTheme2 customTheme = SettingsManager.customTheme;
        ThemeHolder holder = SettingsManager.themeHolder;
        if (customTheme != null) {
            params.textColor = customTheme.textColor;
            params.hintLabelColor = customTheme.hintLabelColor;
            int alpha = customTheme.version < 4 ? 48 : customTheme.keyBorderOpacity;
            int border = customTheme.dividerColor;
            params.keyColor = Color.argb(alpha, Color.red(border), Color.green(border), Color.blue(border));
            params.functionalKeyColor = params.keyColor;
            params.pressedKeyColor = Color.argb(48, Color.red(customTheme.textColor),
                    Color.green(customTheme.textColor), Color.blue(customTheme.textColor));
        } else if (holder != null) {
            params.textColor = holder.getColor(KEY_TEXT_COLOR, params.textColor);
            params.hintLabelColor = holder.getColor(KEY_HINT_LABEL_COLOR, params.hintLabelColor);
            params.keyColor = holder.getColor(KEY_COLOR, params.keyColor);
            params.functionalKeyColor = holder.getColor(ThemeHolder.FUNCTIONAL_KEY_COLOR, params.functionalKeyColor);
            params.pressedKeyColor = holder.getColor(KEY_PRESSED_COLOR, params.pressedKeyColor);
            params.backgroundColor = holder.getColor(KEYBOARD_BACKGROUND_COLOR, params.backgroundColor);
        }
    }
}
