/*
 * Draws a dashed plus-shaped marker centred on a point: the paint is set up once at construction,
 * and two reusable paths are rebuilt on every draw call.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

public class DashedCrosshair {

    private Path verticalPath = new Path();
    private Path horizontalPath = new Path();
    private Paint paint;

    private DashedCrosshair(Context context, float strokeWidth, int color) {
        if (context == null) {
            throw new IllegalArgumentException("mContext may not be null");
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The dash intervals alternate 5 px drawn and 5 px gap, and the phase of 1 shifts where
        // the pattern starts along each arm.
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
    }

    public static DashedCrosshair create(Context context, float strokeWidth, int color) {
        return new DashedCrosshair(context, strokeWidth, color);
    }

    /**
     * Each arm spans 2 × offset. For x=100, y=50, offset=20, the vertical arm runs from y=30 to
     * y=70 and the horizontal arm from x=80 to x=120.
     */
    public void drawCrosshair(Canvas canvas, float x, float y, float offset) {
        verticalPath.reset();
        verticalPath.moveTo(x, y - offset);
        verticalPath.lineTo(x, y + offset);
        horizontalPath.reset();
        horizontalPath.moveTo(x - offset, y);
        horizontalPath.lineTo(x + offset, y);
        canvas.drawPath(verticalPath, paint);
        canvas.drawPath(horizontalPath, paint);
    }
}
