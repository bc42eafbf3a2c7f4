package com.bralerix.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Backgrounds for the keyboard panels' buttons: a colour that changes when pressed, with a ripple.
 */
public class DrawableUtils {
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};

    /**
     * A background of normalColor that shows pressedColor while pressed or selected, with a ripple
     * of rippleColor clipped to a mask of maskColor.
     */
    public static Drawable createPressedBackground(int normalColor, int pressedColor, int rippleColor, int maskColor) {
        StateListDrawable content = new StateListDrawable();
        content.addState(STATE_PRESSED, new ColorDrawable(pressedColor));
        content.addState(STATE_SELECTED, new ColorDrawable(pressedColor));
        content.addState(new int[0], new ColorDrawable(normalColor));
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, new ColorDrawable(maskColor));
    }

    /** drawable tinted normalColor, and pressedColor while pressed. */
    public static Drawable tintDrawable(Drawable drawable, int pressedColor, int normalColor) {
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(tinted, new ColorStateList(new int[][]{STATE_PRESSED, new int[0]},
                new int[]{pressedColor, normalColor}));
        return tinted;
    }
}
