package com.jalralin.settings;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Colour resource ids of the editing items' frames and guides, passed to getColor.
 */
public final class ColorRes {
    /**
     * Frame of animation and border items.
     */
    public static final int borderColor = R.color.item_border_color;
    /**
     * Frame of sticker items.
     */
    public static final int itemBorderColor = R.color.sticker_item_border_color;
    /**
     * Dashed crosshair shown while an item rotates.
     */
    public static final int crosshairColor = R.color.item_crosshair_color;
    /**
     * Text items: frame, shown background and shadow box.
     */
    public static final int BORDER_COLOR = R.color.text_item_border_color;
    public static final int HIGHLIGHT_COLOR = R.color.text_item_highlight_color;
    public static final int BACKGROUND_COLOR = R.color.text_item_background_color;

    private ColorRes() {
    }
}
