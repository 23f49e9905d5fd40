/*
 * Stamps the factory's soft spot eight times, staggered by an eighth of a cycle. Each spot climbs
 * from the bottom edge to the top of the bounds as its fraction goes from 0 to 1, fading from
 * alpha 160 to 0.
 */
package com.cc.promote.effects.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cc.promote.effects.RibbleBitmapsFactory;

/**
 * The front layer: soft spots that rise from the bottom edge and fade as they go.
 */
public class FrontRibbleRenderer extends RibbleRenderer {
    private static final int SPOTS = 8;
    private final RibbleBitmapsFactory factory;

    public FrontRibbleRenderer(Context context, RibbleBitmapsFactory factory) {
        this.factory = factory;
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, Paint paint, float fraction) {
        Bitmap spot = factory.getSpot();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < SPOTS; i++) {
            float f = (fraction + (float) i / SPOTS) % 1f;
            // Each spot keeps a fixed column at (i × 0.37 + 0.1) % 1 of the width; spot 3 sits at
            // 0.21 of it. Subtracting half the bitmap width centres the spot on that column.
            float x = bounds.left + bounds.width() * ((i * 0.37f + 0.1f) % 1f) - spot.getWidth() / 2f;
            float y = bounds.bottom - bounds.height() * f - spot.getHeight() / 2f;
            paint.setAlpha(Math.round(160 * (1f - f)));
            canvas.drawBitmap(spot, x, y, paint);
        }
    }
}
