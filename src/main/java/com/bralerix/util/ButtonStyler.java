/*
 * Sets an ImageButton's icon and background from the first of three sources that is present: the
 * custom theme on SettingsManager, then its theme holder, then the suggestion strip's styled
 * attributes. Tinted icons are built by BitmapTinter from the icon resource id. The typed array is
 * obtained before the branch and recycled on every path.
 */
package com.bralerix.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.keyboard.res.StyleableAttrs.SuggestionStripStyles;
import com.kikatech.ime.indian.R;

/**
 * Styles suggestion strip buttons from the custom theme, the theme holder or the view attributes.
 */
public class ButtonStyler {

    /**
     * Same as styleButtonWithColor, with 0xFFFFFF as the default icon color.
     */
    public static final void styleButton(Context ctx, AttributeSet inputAttr, int defStyle,
            ImageButton button, int imageDrawable, int backgroundDrawable, int themeResId, int themeBackgroundResId) {
        styleButtonWithColor(ctx, inputAttr, defStyle, button, imageDrawable, backgroundDrawable, themeResId,
                themeBackgroundResId, 16777215);
    }

    /**
     * defaultColor is the fallback tint when the theme holder has no color at index 28 or the
     * styled attributes have no color at index 4; the custom-theme path never uses it.
     */
    public static final void styleButtonWithColor(Context ctx, AttributeSet inputAttr, int defStyle,
            ImageButton button, int imageDrawable, int backgroundDrawable, int themeResId,
            int themeBackgroundResId, int defaultColor) {

        Resources res = ctx.getResources();

        // The array is read only in the last branch, but both branches recycle it, so any new
        // early return must also call recycle.
        TypedArray array = ctx.obtainStyledAttributes(inputAttr,
                SuggestionStripStyles.SuggestionStripView, defStyle,
                R.style.jp);

        // A custom theme overrides everything: its textColor tints the icon and a fixed drawable
        // replaces backgroundDrawable and themeBackgroundResId.
        if (SettingsManager.customTheme != null) {
            button.setImageBitmap(BitmapTinter.tintedBitmap(res, imageDrawable, SettingsManager.customTheme.textColor));
            button.setBackgroundResource(R.drawable.i8);
            array.recycle();
        } else {
            if (SettingsManager.themeHolder != null) {
                Drawable icon = SettingsManager.themeHolder.getDrawable(themeResId);

                // No themed icon: tint the default icon with the theme color instead.
                if (icon == null) {
                    button.setImageBitmap(
                            BitmapTinter.tintedBitmap(res, imageDrawable,
                                    SettingsManager.themeHolder.getColor(28, defaultColor)));
                    // Both theme-holder branches take the background from themeBackgroundResId, so
                    // only the icon source differs between them.
                    button.setBackgroundDrawable(SettingsManager.themeHolder.getDrawable(
                            themeBackgroundResId));
                } else {
                    button.setImageDrawable(icon);
                    button.setBackgroundDrawable(SettingsManager.themeHolder.getDrawable(
                            themeBackgroundResId));
                }
            } else {
                // With no theme at all, the tint comes from attribute index 4 of
                // SuggestionStripView, or defaultColor if the attribute is unset.
                button.setImageBitmap(BitmapTinter.tintedBitmap(res, imageDrawable,
                        array.getColor(4, defaultColor)));

                button.setBackgroundResource(backgroundDrawable);
            }
            array.recycle();
        }
    }
}
