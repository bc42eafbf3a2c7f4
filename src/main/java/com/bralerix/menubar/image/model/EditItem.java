package com.bralerix.menubar.image.model;

/**
 * The text a sticker or GIF is made of, with its text and background colours.
 */
public class EditItem {
    public String text;
    public int textColor;
    public int backgroundColor;
}
