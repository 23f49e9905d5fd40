package com.jalralin.graphicproc.filter;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in device lists for the GPU filters, used until the cloud settings bring their own,
 * and whether the device can run the filters at all.
 */
public class FilterConfig {

    public static final List<String> imageFilterBlackList = new ArrayList<>();
    public static final List<String> videoFilterBlackList = new ArrayList<>();
    public static final List<String> imageFilterWhiteList = new ArrayList<>();

    /** The filters are OpenGL ES 2.0 shaders. */
    public static boolean isSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }
}
