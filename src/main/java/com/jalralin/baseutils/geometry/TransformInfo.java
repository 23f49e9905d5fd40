package com.jalralin.baseutils.geometry;

import android.graphics.PointF;

/**
 * One straight edge of a shape, from start to end.
 */
public class TransformInfo {
    private final PointF start;
    private final PointF end;

    public TransformInfo(PointF start, PointF end) {
        this.start = new PointF(start.x, start.y);
        this.end = new PointF(end.x, end.y);
    }

    public PointF getCenter() {
        return new PointF((start.x + end.x) / 2f, (start.y + end.y) / 2f);
    }

    /** dy / dx: 0 for a horizontal edge, infinite for a vertical one, NaN for a point. */
    public float getSlope() {
        return (end.y - start.y) / (end.x - start.x);
    }

    /**
     * The edge's angle in degrees from the x axis, in [-90, 90), whichever way the edge runs: 0
     * for a horizontal edge, -90 for a vertical one.
     */
    public float getRotation() {
        float degrees = (float) Math.toDegrees(Math.atan2(end.y - start.y, end.x - start.x));
        if (degrees >= 90f) {
            degrees -= 180f;
        } else if (degrees < -90f) {
            degrees += 180f;
        }
        return degrees;
    }

    public boolean isHorizontal() {
        return start.y == end.y;
    }

    public boolean isVertical() {
        return start.x == end.x;
    }

    /** Width of the edge's bounding box. */
    public float getWidth() {
        return Math.abs(end.x - start.x);
    }

    /** Height of the edge's bounding box. */
    public float getHeight() {
        return Math.abs(end.y - start.y);
    }
}
