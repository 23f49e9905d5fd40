package com.jalralin.instashot.store.element;

/**
 * A colour theme of the store (type 8), listed under its group: the text (or background) colours,
 * the label colours and the colour style.
 */
public class ColorElement extends StoreElement {
    public String group;
    public int[] colors;
    public int[] labelColors;
    public int colorStyle;
}
