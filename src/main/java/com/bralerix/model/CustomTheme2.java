package com.bralerix.model;

import android.content.Context;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bralerix.font.FontInfo;

import java.io.File;

/**
 * A keyboard theme the user made from an image: its background and preview files, the key
 * text colours and, from version 3 on, its font.
 */
public class CustomTheme2 {
    @JsonField(name = "time_stamp") public long timeStamp;
    @JsonField(name = "background_image_path") public String backgroundImagePath;
    @JsonField(name = "preview_image_path") public String previewImagePath;
    @JsonField(name = "text_color") public int textColor;
    @JsonField(name = "hint_label_color") public int hintLabelColor;
    /** The color of the key borders and dividers, drawn at keyBorderOpacity (version 4 on). */
    public int dividerColor;
    public int keyBorderOpacity;
    public int version;
    public int type;
    public FontInfo font;

    public CustomTheme2() {
    }

/**
 * The keyboard background image of this theme, named after its time stamp.
 */
public File getBackgroundFile(Context context) {
    return new File(getThemeDir(context), timeStamp + ".jpg");
}

/**
 * The preview image of this theme, beside the background.
 */
public File getPreviewFile(Context context) {
    return new File(getThemeDir(context), timeStamp + "_prev.jpg");
}

private static File getThemeDir(Context context) {
    File dir = new File(context.getFilesDir(), "custom_themes");
    dir.mkdirs();
    return dir;
}

/**
 * Type 1 themes have a flat colour background instead of an image.
 */
public boolean isFlatResource() {
    return type == 1;
}

/**
 * Themes from version 3 on carry their own font, which the user may change.
 */
public boolean canChangeFont() {
    return version >= 3;
}
}
