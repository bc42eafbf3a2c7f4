package com.xinmei365.fontsdk.bean;

import java.io.Serializable;

/**
 * Stand-in for the font SDK's font record: a font's key, its name and the path of its file on
 * this device. Two fonts are equal when their keys are.
 */
public class Font implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fontKey;
    private final String fontName;
    private final String enLocalPath;

    public Font(String fontKey, String fontName, String enLocalPath) {
        this.fontKey = fontKey;
        this.fontName = fontName;
        this.enLocalPath = enLocalPath;
    }

    public String getFontKey() {
        return fontKey;
    }

    public String getFontName() {
        return fontName;
    }

    /** The font file's path, or null when it is not downloaded. */
    public String getEnLocalPath() {
        return enLocalPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Font && fontKey != null && fontKey.equals(((Font) o).fontKey);
    }

    @Override
    public int hashCode() {
        return fontKey == null ? 0 : fontKey.hashCode();
    }
}
