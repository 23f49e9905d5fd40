package com.jalralin.baseutils.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {
    /** The shorter side of the screen in pixels, read when the class loads. */
    public static int minScreenSize;

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        minScreenSize = Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
