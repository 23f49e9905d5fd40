package com.jalralin.baseutils.utils;

import android.graphics.Matrix;

/**
 * Helpers for android.graphics.Matrix.
 */
public class MatrixUtils2 {
    /** The nine values of the matrix, in a new array. */
    public static float[] getValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
