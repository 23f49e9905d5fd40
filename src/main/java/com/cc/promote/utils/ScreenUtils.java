/*
 * Converts density-independent sizes to pixels and reads the display's width and height in pixels
 * from the context's current display metrics.
 */
package com.cc.promote.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest whole pixel, so 3 dp at density 1.5 gives 4.5 and then 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
