/*
 * Places an icon and its label inside a track item: computePoints gives the label's anchor to the
 * right of drawables[1] and up from the item's bottom, computeMatrix translates to the icon's
 * corner measured up from the bottom, and computeBounds yields null.
 */
package com.jalralin.track.utils;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalralin.track.layouts.TrackDecorator;

public class IconItemRenderer extends BaseItemRenderer {
    @Override
    public RectF computeBounds(float width, float height, TrackDecorator trackDecorator) {
        return null;
    }

    @Override
    public float[] computePoints(RectF src, TrackDecorator trackDecorator, Paint mPaint) {
        float preWidth = 0;
        if (trackDecorator.drawables[1] != null) {
            Rect bounds = trackDecorator.drawables[1].getBounds();
            // Horizontal space the icon takes: a 30px-wide drawable with iconPadding[0]=4 and
            // iconPadding[2]=6 gives 40, so the label starts at src.left + 40 + textPadding[0].
            preWidth = bounds.width() + trackDecorator.iconPadding[0] + trackDecorator.iconPadding[2];
            float preHeight = bounds.height();
        }
        float startX = src.left + preWidth;
        float startY = src.bottom;
        float[] points = {startX + trackDecorator.textPadding[0],
                startY - trackDecorator.textPadding[3]};
        return points;
    }

    @Override
    public Matrix computeMatrix(RectF src, TrackDecorator trackDecorator) {
        matrix.reset();
        float left = src.left + trackDecorator.iconPadding[0];
        float top = src.bottom - trackDecorator.bottomMargin - trackDecorator.iconPadding[3];
        matrix.postTranslate(left, top);
        return matrix;
    }
}
