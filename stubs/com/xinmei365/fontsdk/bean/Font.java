package com.xinmei365.fontsdk.bean;

import java.io.Serializable;

/**
 * Stand-in for the font SDK's font record: a font's key, its name, the path of its file on
 * this device and the url it is downloaded from. Two fonts are equal when their keys are.
 */
public class Font implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fontKey;
    private final String fontName;
    private final String enLocalPath;
    private final String downloadUrl;

    public Font(String fontKey, String fontName, String enLocalPath) {
        this(fontKey, fontName, enLocalPath, null);
    }

    public Font(String fontKey, String fontName, String enLocalPath, String downloadUrl) {
        this.fontKey = fontKey;
        this.fontName = fontName;
        this.enLocalPath = enLocalPath;
        this.downloadUrl = downloadUrl;
    }

    /** Where the font file is fetched from; null for a font found on the device. */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFontKey() {
        return fontKey;
    }

    public String getFontName() {
        return fontName;
    }

    /** The path of the font's file in the font folder (where a download puts it). */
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
