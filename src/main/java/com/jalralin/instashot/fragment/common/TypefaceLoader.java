package com.jalralin.instashot.fragment.common;

import android.content.Context;
import android.graphics.Typeface;

import com.jalralin.baseutils.utils.AppLogger;

/**
 * Loads a typeface shipped in the app's assets as fonts/NAME.ttf.
 */
public class TypefaceLoader {

    /**
     * Null when the font is not in the assets or cannot be read.
     */
    public static Typeface loadTypeface(Context context, String name) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
        } catch (Throwable e) {
            AppLogger.logError("TypefaceLoader", "loadTypeface " + name + ": " + e);
            return null;
        }
    }
}
