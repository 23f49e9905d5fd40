/*
 * Converts packed ARGB colors into a float array of RGB values scaled to 0..1, writing each
 * color's triple twice in a row. Only gradient type 0 fills the array; any other type returns all
 * zeros.
 */
package com.jalralin.baseutils.utils;

import android.graphics.Color;

public class ColorConverter {
    public static float[] toFloatColors(int[] colors, int gradientType) {
        // A single color is doubled, so the output always covers at least two colors, which is 12
        // floats.
        if (colors.length == 1) {
            colors = new int[]{colors[0], colors[0]};
        }
        float[] cols = new float[3 * 2 * colors.length];
        if (gradientType == 0) {
            for (int i = 0; i < colors.length; i++) {
                float co0 = (float) Color.red(colors[i]) / 255.0f;
                float co1 = (float) Color.green(colors[i]) / 255.0f;
                float co2 = (float) Color.blue(colors[i]) / 255.0f;

                cols[i * 3 * 2 + 0] = co0;
                cols[i * 3 * 2 + 1] = co1;
                cols[i * 3 * 2 + 2] = co2;

                cols[i * 3 * 2 + 3] = co0;
                cols[i * 3 * 2 + 4] = co1;
                cols[i * 3 * 2 + 5] = co2;
            }
        }
        return cols;
    }
}
