/*
 * Wraps another drawable and draws it vertically centred on the whole canvas, raised by a fixed
 * offsetY. Bounds, hotspot bounds, alpha and color filter pass through to the wrapped drawable,
 * and intrinsic size and opacity are read from it. With no wrapped drawable nothing is drawn, the
 * size is 0 and the opacity is unknown.
 */
package com.jalralin.track.utils;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OffsetDrawable extends Drawable {

    private final Drawable drawable;
    private final int offsetY;

    public OffsetDrawable(Drawable drawable, int offsetY) {
        this.drawable = drawable;
        this.offsetY = offsetY;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (drawable != null) {
            // Both halves use integer division and come from the canvas height, not from the
            // bounds. Example: a canvas 100 px tall, a drawable 41 px tall and offsetY 5 translate
            // by 50 - 20 - 5 = 25 px, added to the wrapped drawable's own bounds.
            final int viewHeight = canvas.getHeight() / 2;
            final int contentHeight = drawable.getIntrinsicHeight() / 2;

            canvas.save();
            canvas.translate(0, viewHeight - contentHeight - offsetY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : 0;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int getOpacity() {
        return drawable != null ? drawable.getOpacity() : PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable == null) {
            return;
        }
        drawable.setAlpha(alpha);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        // Keeps this wrapper's bounds equal to the wrapped drawable's.
        super.setBounds(bounds);
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (drawable == null) {
            return;
        }
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        super.setHotspotBounds(left, top, right, bottom);
        // Drawable.setHotspotBounds exists from API 21, hence the version check.
        if (drawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setHotspotBounds(left, top, right, bottom);
        }
    }
}
