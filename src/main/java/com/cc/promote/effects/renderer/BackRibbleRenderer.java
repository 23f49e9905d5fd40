/*
 * Draws three white outlined circles around the centre of the bounds, spaced a third of a cycle
 * apart. Each grows from radius 0 to half the larger side while fading from alpha 96 to 0.
 */
package com.cc.promote.effects.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cc.promote.effects.RibbleBitmapsFactory;

/**
 * The back layer: faint rings that widen from the centre and fade out.
 */
public class BackRibbleRenderer extends RibbleRenderer {
    private static final int RINGS = 3;
    private final float strokeWidth;

    public BackRibbleRenderer(Context context, RibbleBitmapsFactory factory) {
        strokeWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, Paint paint, float fraction) {
        float maxRadius = Math.max(bounds.width(), bounds.height()) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFFFFFFFF);
        for (int i = 0; i < RINGS; i++) {
            // Adding i/3 staggers the rings, and % 1 keeps each in 0..1. At fraction 0.8, ring 1
            // is at (0.8 + 0.333) % 1 ≈ 0.133, so it is small and at alpha about 83.
            float f = (fraction + (float) i / RINGS) % 1f;
            paint.setAlpha(Math.round(96 * (1f - f)));
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), maxRadius * f, paint);
        }
    }
}
