/*
 * Keeps a color plus a fixed half-transparent gray default and a dimmed copy that reuses the
 * color's RGB under alpha 0x80.
 */
package com.jalralin.track.layouts;

import android.graphics.Color;

class TrackColorSet {
    int color;
    int defaultColor;
    int dimmedColor;

    public void setColor(int color) {
        this.color = color;
        defaultColor = Color.parseColor("#80808080");
        int colorValue = 0xFFFFFF & color;
        String fmt = String.format("#80%06X", colorValue);
        dimmedColor = Color.parseColor(fmt);
    }
}
