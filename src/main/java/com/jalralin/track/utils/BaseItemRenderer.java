/*
 * Base for renderers that turn a track item's rectangle and a TrackDecorator's paddings into
 * drawing bounds, a text anchor point and a placement matrix; subclasses supply the three abstract
 * computations and reuse the shared matrix.
 */
package com.jalralin.track.utils;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalralin.track.layouts.TrackDecorator;

public abstract class BaseItemRenderer {
    private final Paint paint;

    final Matrix matrix = new Matrix();
    private final Rect bounds = new Rect();

    BaseItemRenderer() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Truncates the edges to int and moves the top down by textPadding[1]; the same Rect is
     * returned on every call, so each call overwrites the previous result.
     */
    public Rect getRect(RectF src, TrackDecorator trackDecorator) {
        bounds.set((int) src.left,
                (int) (src.top + trackDecorator.textPadding[1]),
                (int) src.right,
                (int) src.bottom);
        return bounds;
    }

    abstract public RectF computeBounds(float width, float height, TrackDecorator trackDecorator);

    abstract public float[] computePoints(RectF src, TrackDecorator trackDecorator, Paint mPaint);

    abstract public Matrix computeMatrix(RectF src, TrackDecorator trackDecorator);

}
