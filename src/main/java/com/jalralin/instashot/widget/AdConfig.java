package com.jalralin.instashot.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * What the device's Google apps allow: store purchases need the Play Store, and downloadable
 * fonts need Google Play services.
 */
public class AdConfig {

    public static boolean isGooglePaySupported(Context context) {
        return isPackageEnabled(context, "com.android.vending");
    }

    public static boolean canRequestFont(Context context) {
        return isPackageEnabled(context, "com.google.android.gms");
    }

    private static boolean isPackageEnabled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (Exception e) {
            return false;
        }
    }
}
