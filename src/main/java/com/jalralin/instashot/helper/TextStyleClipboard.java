package com.jalralin.instashot.helper;

import com.jalralin.bitmap.text.TextStyle;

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

    /**
     * Puts the held style (the parts that are set) into the given text style; an empty clipboard
     * leaves it as it is.
     */
    public void copyFrom(TextStyle style) {
        if (style == null || !hasStoredStyle()) {
            return;
        }
        if (textColors != null) {
            style.setTextColor(textColors);
        }
        if (fontName != null) {
            style.setFontName(fontName);
        }
        style.setShadowColor(shadowColor);
        style.setBorderColor(borderColor);
    }

    public void clear() {
        colorTag = null;
        textColors = null;
        fontName = null;
        shadowColor = 0;
        borderColor = 0;
    }
}
