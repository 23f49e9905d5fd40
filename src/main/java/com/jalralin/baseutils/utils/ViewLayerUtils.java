/*
 * Switches a view between hardware and software layer rendering through ViewCompat.
 */
package com.jalralin.baseutils.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewLayerUtils {
    public static void setHardwareLayer(View view) {
        // 2 equals View.LAYER_TYPE_HARDWARE and 1 equals LAYER_TYPE_SOFTWARE; the null paint
        // applies no custom Paint.
        ViewCompat.setLayerType(view, 2, null);
    }

    public static void setSoftwareLayer(View view) {
        ViewCompat.setLayerType(view, 1, null);
    }
}
