/*
 * Supplies dp paddings and spacings converted to pixels for a context, a fixed default height, and
 * the width of the widest line of a text for a paint.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.text.TextPaint;

import com.jalralin.baseutils.utils.DimensionUtils;

public class TextMetrics {
    private static final float[] paddings = new float[]{6.0f, 12.0f};

    public static float[] getPaddings(Context context) {
        return new float[]{
            DimensionUtils.dpToPx(context, paddings[0]),
            DimensionUtils.dpToPx(context, paddings[1])};
    }

    public static float getEightDp(Context context) {
        return DimensionUtils.dpToPx(context, 8.0f);
    }

    public static float getTwelveDp(Context context) {
        return DimensionUtils.dpToPx(context, 12.0f);
    }

    public static float getMaxLineWidth(TextPaint paint, String text) {
        float maxWidth = 0.0f;
        // Splits on the system line separator (default \n) and keeps the largest measured width;
        // an empty string measures as one empty line, giving 0.
        for (String line : text.split(System.getProperty("line.separator", "\n"))) {
            if (line != null) {
                float width = paint.measureText(line);
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
        }
        return maxWidth;
    }

    public static float getDefaultHeight(Context context) {
        // Returns 25 for any context, with no dp conversion.
        return 25.0f;
    }
}
