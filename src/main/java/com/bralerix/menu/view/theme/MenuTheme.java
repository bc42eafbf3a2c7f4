package com.bralerix.menu.view.theme;

/**
 * Colours of the menu panel; the panel keeps its own colours, so this carries none yet.
 */
public class MenuTheme {
}
