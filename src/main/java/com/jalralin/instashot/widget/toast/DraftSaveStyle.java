/*
 * Supplies toast appearance values to the toast library's base style: white text on a translucent
 * black rounded background, with corner radius and padding converted from dp and text size from sp
 * to pixels.
 */
package com.jalralin.instashot.widget.toast;

import android.content.Context;
import android.graphics.Color;

import com.hjq.toast.style.BaseToastStyle;

/**
 * Alpha 0x99 = 153 of 255 in getBackgroundColor() makes the background about 60% opaque black.
 */
public class DraftSaveStyle extends BaseToastStyle {

    public DraftSaveStyle(Context context) {
        super(context);
    }

    @Override
    public int getTextColor() {
        return Color.parseColor("#ffffff");
    }

    @Override
    public int getCornerRadius() {
        return dpToPx(10.0f);
    }

    @Override
    public int getHorizontalPadding() {
        return dpToPx(16.0f);
    }

    @Override
    public float getTextSize() {
        // The text is 14 sp, the only size that differs from the otherwise identical redo style,
        // which uses 10 sp.
        return spToPx(14.0f);
    }

    @Override
    public int getBackgroundColor() {
        return Color.parseColor("#99000000");
    }

    @Override
    public int getElevation() {
        // Elevation is a raw 20 and is not passed through dpToPx like the radius and padding.
        return 20;
    }

}
