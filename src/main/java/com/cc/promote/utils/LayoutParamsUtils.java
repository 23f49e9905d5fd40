package com.cc.promote.utils;

import android.content.Context;
import android.widget.FrameLayout;

public class LayoutParamsUtils {
    /** Layout params for a child of a FrameLayout with the given width and height. */
    public static FrameLayout.LayoutParams create(Context context, int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }
}
