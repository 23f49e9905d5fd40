/*
 * Static geometry helpers for PointF positions and android.graphics.Matrix values; each method
 * stands alone and no state is shared.
 */
package com.jalralin.baseutils.utils;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Random;

public class GeometryUtils {

    /**
     * Gives the direction from point2 to point1 in degrees, within (0, 360]. The asin of xe over
     * the length gives the offset from the vertical axis, and the branches below place it in its
     * quadrant. With y growing downwards, up is 360, left 90, down 180 and right 270. For example,
     * xe=1 and ye=-1 give asin(0.707)=45, and the first branch returns 315.
     */
    public static float getVectorAngle(PointF point1, PointF point2) {
        float xe;
        float ye;
        double unit;
        float angle;
        float result;

        xe = point1.x - point2.x;
        ye = point1.y - point2.y;

        // The clamp keeps rounding from pushing the ratio outside asin's domain; identical points
        // give 0/0, and that NaN passes through to the result.
        unit = xe / Math.sqrt(xe * xe + ye * ye);
        if (unit > 1) {
            unit = 1;
        } else if (unit < -1) {
            unit = -1;
        }
        angle = (float) (Math.asin(unit) * 180 / Math.PI);
        result = 0;

        if (xe >= 0 && ye <= 0) {
            result = 360 - angle;
        } else if (xe <= 0 && ye <= 0) {
            result = -angle;
        } else if ((xe <= 0 && ye >= 0) || (xe >= 0 && ye >= 0)) {
            result = 180 + angle;
        }
        return result;
    }

    public static float distance(PointF p1, PointF p2) {
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The result lies in [min, max); Random.nextInt throws IllegalArgumentException when max <=
     * min.
     */
    public static int randomInt(int min, int max) {
        Random random= new Random();
        return random.nextInt(max - min) + min;
    }

    public static float getMatrixValue(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    public static float getMatrixScaleX(Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    /**
     * Returns 0 to 180 degrees whatever the turn direction; a zero-length vector makes the
     * denominator zero and the result NaN.
     */
    public static float getAngleBetween(PointF startPoint1, PointF endPoint1, PointF startPoint2, PointF endPoint2) {
        final PointF v1 = new PointF(endPoint1.x - startPoint1.x, endPoint1.y - startPoint1.y);
        final PointF v2 = new PointF(endPoint2.x - startPoint2.x, endPoint2.y - startPoint2.y);
        final float cosine = (v1.x * v2.x + v1.y * v2.y) / (v1.length() * v2.length());
        final float angle = (float) Math.toDegrees(Math.acos(cosine));
        return angle;
    }
}
