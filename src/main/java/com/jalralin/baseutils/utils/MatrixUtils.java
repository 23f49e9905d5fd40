package com.jalralin.baseutils.utils;

import android.opengl.Matrix;

/**
 * Operations on 4x4 column-major OpenGL matrices held in float[16].
 */
public class MatrixUtils {
    /** The identity matrix. Callers must not change it. */
    public static final float[] DEFAULT_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(DEFAULT_MATRIX, 0);
    }

    public static void setIdentity(float[] m) {
        Matrix.setIdentityM(m, 0);
    }

    /** Post-multiplies m by a translation, as android.opengl.Matrix.translateM does. */
    public static void translate(float[] m, float x, float y, float z) {
        Matrix.translateM(m, 0, x, y, z);
    }

    public static void scale(float[] m, float x, float y, float z) {
        Matrix.scaleM(m, 0, x, y, z);
    }

    /** Rotates m by angle degrees about the axis (x, y, z). */
    public static void rotate(float[] m, float angle, float x, float y, float z) {
        Matrix.rotateM(m, 0, angle, x, y, z);
    }

    /** Maps the 2D point in (z 0, w 1) through m and writes x and y to out. */
    public static void mapPoint(float[] m, float[] in, float[] out) {
        float[] src = new float[]{in[0], in[1], 0f, 1f};
        float[] dst = new float[4];
        Matrix.multiplyMV(dst, 0, m, 0, src, 0);
        out[0] = dst[0];
        out[1] = dst[1];
    }

    /**
     * Maps the corners (-1, -1) and (1, 1) of the normalized view through m and returns them as
     * {x0, y0, x1, y1} in out, or in a new array when out is null.
     */
    public static float[] mapBounds(float[] out, float[] m) {
        if (out == null) {
            out = new float[4];
        }
        float[] p = new float[2];
        mapPoint(m, new float[]{-1f, -1f}, p);
        out[0] = p[0];
        out[1] = p[1];
        mapPoint(m, new float[]{1f, 1f}, p);
        out[2] = p[0];
        out[3] = p[1];
        return out;
    }
}
