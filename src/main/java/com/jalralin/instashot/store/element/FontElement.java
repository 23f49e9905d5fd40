package com.jalralin.instashot.store.element;

/**
 * A font: type 3 for a font the user imported from this device, otherwise a store font.
 */
public class FontElement extends StoreElement {
    public static final int TYPE_IMPORTED = 3;

    public int type;
    public String fontName;
}
