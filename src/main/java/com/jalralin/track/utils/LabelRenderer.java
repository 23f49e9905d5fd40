/*
 * Positions a track's label. computeMatrix moves the reused matrix to the bounds' top-left plus
 * the decorator's first two icon offsets. computePoints returns the text origin, pushed right by
 * the width of drawable slot 1 when that slot is present. computeBounds returns null.
 */
package com.jalralin.track.utils;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalralin.track.layouts.TrackDecorator;

public class LabelRenderer extends BaseItemRenderer {
    @Override
    public Matrix computeMatrix(RectF bounds, TrackDecorator decorator) {
        matrix.reset();
        matrix.postTranslate(bounds.left + decorator.iconOffsets[0], bounds.top + decorator.iconOffsets[1]);
        return matrix;
    }

    @Override
    public RectF computeBounds(float width, float height, TrackDecorator decorator) {
        return null;
    }

    @Override
    public float[] computePoints(RectF bounds, TrackDecorator decorator, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float iconWidth = 0;
        if (decorator.drawables[1] != null) {
            Rect rect = decorator.drawables[1].getBounds();
            iconWidth = rect.width();
            int iconHeight = rect.height();
        }

        float destX = bounds.left + decorator.textOffsets[0] + iconWidth;
        float fontHeight = fontMetrics.bottom - fontMetrics.descent;
        // Font top is negative, so subtracting it moves down from the top edge to the baseline;
        // leading is then removed and the bottom-minus-descent gap is added.
        float destY = bounds.top + decorator.textOffsets[1] - fontMetrics.leading - fontMetrics.top + fontHeight;
        return new float[] {destX, destY};
    }
}
