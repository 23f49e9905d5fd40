/*
 * One freehand stroke that is itself an android Path. addPoint records touch points and turns each
 * move into a quadratic segment ending midway between consecutive points, giving a smoothed line.
 * The stroke has its own Paint, with round joins and caps and a width given in dp and converted to
 * pixels. It also has its own Matrix, which DoodleItem uses for drawing and transforming.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.ColorInt;

import com.jalralin.baseutils.utils.DimensionUtils;

import java.util.ArrayList;

public class DoodlePath extends Path {
    private int paintColor = 0xFFFF0000;
    private float paintWidth = 12;
    private int alpha = 255;
    private Context context;
    private Paint paint;
    private ArrayList<PointF> points;
    private PointF lastPoint = null;
    private Matrix matrix;

    public DoodlePath(Context context) {
        this.context = context;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.points = new ArrayList<>();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);

        // The 12 is in dp and becomes pixels for this device's density.
        this.paint.setStrokeWidth(DimensionUtils.dpToPx(this.context, paintWidth));
        this.paint.setColor(paintColor);
        this.paint.setAlpha(alpha);

        this.matrix = new Matrix();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public ArrayList<PointF> getPoints() {
        return this.points;
    }

    public int getPointCount() {
        return this.points.size();
    }

    public void setPaintColor(@ColorInt int color) {
        this.paintColor = color;
        this.paint.setColor(this.paintColor);
    }

    public void setPaintWidth(float w) {
        this.paintWidth = w;
        this.paint.setStrokeWidth(DimensionUtils.dpToPx(this.context, this.paintWidth));
    }

    /**
     * Only switches erasing on; false leaves the paint as it was. Multiplying with a fully
     * transparent color gives a result alpha of zero, so drawn pixels become transparent.
     */
    public void setErase(boolean erase) {
        if (erase) {
            paint.setColor(0x00000000);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }
    }


    /**
     * DoodleItem.startPath calls moveTo without recording a point, so the first call here starts
     * the path again at p. A repeated identical point is skipped. From last (0,0) to (10,4), the
     * segment uses control (0,0) and ends at (5,2).
     */
    synchronized public void addPoint(PointF p) {
        if (points.size() == 0) {
            lastPoint = p;
            this.moveTo(p.x, p.y);
            points.add(p);
        } else {
            float dx = Math.abs(p.x - lastPoint.x);
            float dy = Math.abs(p.y - lastPoint.y);
            if (dx > 0 || dy > 0) {
                quadTo(lastPoint.x, lastPoint.y, (p.x + lastPoint.x) / 2, (p.y + lastPoint.y) / 2);
                points.add(p);
                lastPoint = p;
            }
        }
    }
}
