/*
 * Builds once and caches a square bitmap, 48 dp on a side, holding a white disc that fades from an
 * opaque centre to a transparent edge; the renderers share it through getSpot.
 */
package com.cc.promote.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * Builds, once, the soft round spot the ribble renderers stamp.
 */
public class RibbleBitmapsFactory {
    private final int size;
    private Bitmap spot;

    public RibbleBitmapsFactory(Context context) {
        // Density-scaled pixels: at density 2.0, 48 × 2 = 96 px.
        size = Math.round(48 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Synchronized so two callers cannot both see spot as null and build it twice.
     */
    public synchronized Bitmap getSpot() {
        if (spot == null) {
            spot = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            float radius = size / 2f;
            paint.setShader(new RadialGradient(radius, radius, radius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            new Canvas(spot).drawCircle(radius, radius, radius, paint);
        }
        return spot;
    }
}
