package com.jalralin.bitmap;

import android.content.Context;

public final class ScreenDensity {

    private ScreenDensity() {
    }

    /** The screen's density in dots per inch, e.g. 480 on an xxhdpi screen. */
    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
