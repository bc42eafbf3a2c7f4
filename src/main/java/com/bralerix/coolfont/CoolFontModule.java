package com.bralerix.coolfont;

import android.content.Context;

import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.menu.view.pop.PopItem;
import com.bralerix.modularization.CoolFont;
import com.bralerix.util.PrefUtils;

import java.util.Arrays;

/**
 * The cool font module: the letter style the keyboard writes with, kept in the settings. A style
 * is one of Unicode's styled alphabets (bold, script...), or emoji letters (the regional
 * indicator symbols); "" writes plain letters. The keyboard menu chooses it (CoolFontPop).
 */
public class CoolFontModule extends CoolFont {
    private static final String PREF_STYLE = "pref_cool_font_style";
    private static final String EMOJI_LETTER = "emoji_letter";
    /** The styles, in the menu's order. */
    static final String[] STYLES = {"", "bold", "script", "fraktur", "sans_bold", "monospace", "circled", EMOJI_LETTER};
    /** Per style, the code points of its "A" and of its "a"; the 26 letters follow in order. */
    private static final int[][] ALPHABETS = {{'A', 'a'}, {0x1D400, 0x1D41A}, {0x1D4D0, 0x1D4EA},
            {0x1D56C, 0x1D586}, {0x1D5D4, 0x1D5EE}, {0x1D670, 0x1D68A}, {0x24B6, 0x24D0}, {0x1F1E6, 0x1F1E6}};

    private String style = "";

    @Override
    public void init() {
        initCoolFontStyle(IMEApplication.getInstance(), null);
    }

    @Override
    public void initCoolFontStyle(Context context, String defaultStyle) {
        style = PrefUtils.getString(context, PREF_STYLE, defaultStyle == null ? "" : defaultStyle);
    }

    @Override
    public String getCoolFontStyle() {
        return style;
    }

    @Override
    public String getEmojiLetter() {
        return EMOJI_LETTER;
    }

    /** Keeps the style; the keys are built again, as they show and type it. */
    @Override
    public void writeCoolFontStyle(Context context, String style) {
        this.style = style == null ? "" : style;
        PrefUtils.putString(context, PREF_STYLE, this.style);
        KeyboardSwitcher.getInstance().clearMainKeyboard();
    }

    @Override
    public PopItem getCoolFontPop() {
        return new CoolFontPop();
    }

    @Override
    public String toCoolFont(String text) {
        return toStyle(style, text);
    }

    /**
     * The text with its Latin letters in the style; other characters stay. An emoji letter is
     * followed by a zero-width non-joiner, so that two of them don't make a flag.
     */
    static String toStyle(String style, String text) {
        int index = Arrays.asList(STYLES).indexOf(style);
        if (index <= 0 || text == null) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                out.appendCodePoint(ALPHABETS[index][0] + c - 'A');
            } else if (c >= 'a' && c <= 'z') {
                out.appendCodePoint(ALPHABETS[index][1] + c - 'a');
            } else {
                out.append(c);
                continue;
            }
            if (EMOJI_LETTER.equals(style)) {
                out.append('\u200C');
            }
        }
        return out.toString();
    }
}
