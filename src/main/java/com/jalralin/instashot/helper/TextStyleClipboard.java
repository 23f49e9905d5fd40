package com.jalralin.instashot.helper;

/**
 * A copied text style (colours, font, shadow and border) waiting to be applied once to the
 * current text item. Nothing in this build copies a style into it, so it stays empty:
 * hasStoredStyle is false and the getters return the empty values.
 */
public class TextStyleClipboard {
    private static final TextStyleClipboard INSTANCE = new TextStyleClipboard();

    private String colorTag;
    private int[] textColors;
    private String fontName;
    private int shadowColor;
    private int borderColor;

    private TextStyleClipboard() {
    }

    public static TextStyleClipboard getInstance() {
        return INSTANCE;
    }

    public boolean hasStoredStyle() {
        return textColors != null || fontName != null;
    }

    public String getColorTag() {
        return colorTag;
    }

    public int[] getTextColors() {
        return textColors;
    }

    public String getFontName() {
        return fontName;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void clear() {
        colorTag = null;
        textColors = null;
        fontName = null;
        shadowColor = 0;
        borderColor = 0;
    }
}
