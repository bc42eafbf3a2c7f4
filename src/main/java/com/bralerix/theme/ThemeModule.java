package com.bralerix.theme;

import android.graphics.Typeface;

import com.bralerix.modularization.Theme;

/**
 * The theme module: keeps the typeface that the applied theme brings with it.
 */
public class ThemeModule extends Theme {

    private Typeface themeFontType;

    @Override
    public void init() {
    }

    @Override
    public Typeface getThemeFontType() {
        return themeFontType;
    }

    @Override
    public void setThemeFontType(Typeface typeface) {
        themeFontType = typeface;
    }
}
