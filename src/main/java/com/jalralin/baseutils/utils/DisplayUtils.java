/*
 * Gives display measurements in pixels: the default display's width from WindowManager, and
 * dp-to-pixel conversions passed straight through to DimensionUtils.
 */
package com.jalralin.baseutils.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public class DisplayUtils {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static int getScreenWidth (Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize fills the point with the display's width and height in pixels; only x is
        // returned.
        windowManager.getDefaultDisplay().getSize(size);
        return size.x;
    }

    public static int dpToPx(Context context, float dp) {
        return DimensionUtils.dpToPx(context, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return DimensionUtils.dpToPxFloat(context, dp);
    }
}
