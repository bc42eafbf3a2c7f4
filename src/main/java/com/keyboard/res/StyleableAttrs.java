package com.keyboard.res;

import com.kikatech.ime.indian.R;

import java.util.Arrays;

/**
 * The attribute sets the keyboard's panels read from their styles, at the indexes their code
 * reads.
 */
public final class StyleableAttrs {
    private StyleableAttrs() {
    }

    /** The styles of the panels shown in the keys' place (BaseContainerLayout). */
    public static final class SuggestionStripStyles {
        /** 0: key background, 4: the alternate key background. */
        public static final int[] KeyboardView = R.styleable.FunPanelKeys;
        /** 0: tab label colours, 1: default icon colour, 4: bar, 5: icon, 6: pressed colour. */
        public static final int[] EmojiPalettesView = R.styleable.FunPanelColors;
        /** 35: the back icon; the keyboard's other attributes are not read here. */
        public static final int[] Keyboard = repeat(R.attr.funBackIcon, 36);

        /**
         * The toolbar's colours: 4 the icon and text colour, 16 the buttons' background (the
         * attributes are sorted by id, as obtainStyledAttributes needs).
         */
        public static final int[] SuggestionStripView = toolbarAttrs();

        private static int[] toolbarAttrs() {
            int[] attrs = repeat(R.attr.toolbarIconColor, 17);
            attrs[16] = R.attr.toolbarButtonBackground;
            return attrs;
        }

        private static int[] repeat(int attr, int count) {
            int[] attrs = new int[count];
            Arrays.fill(attrs, attr);
            return attrs;
        }

        private SuggestionStripStyles() {
        }
    }
}
