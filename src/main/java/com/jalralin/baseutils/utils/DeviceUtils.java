package com.jalralin.baseutils.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

/**
 * What the device's Android version and hardware allow.
 */
public class DeviceUtils {

    public static boolean isAtLeastApi18() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipopOrLater() {
        return isAtLeastLollipop();
    }

    /** ImageView.setImageAlpha exists from API 16. */
    public static boolean isImageAlphaSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Canvas.saveLayer(RectF, Paint) without save flags exists from API 21. */
    public static boolean supportsSaveLayerWithoutFlags() {
        return isAtLeastLollipop();
    }

    /** Canvas.saveLayerAlpha(RectF, int) without save flags exists from API 21. */
    public static boolean isSupportedDevice() {
        return isAtLeastLollipop();
    }

    /** EdgeEffect.setColor exists from API 21. */
    public static boolean supportsEdgeEffect() {
        return isAtLeastLollipop();
    }

    /** PackageInfo.getLongVersionCode exists from API 28. */
    public static boolean isLongVersionCodeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** From Android 10 apps write shared media through MediaStore (scoped storage). */
    public static boolean isScopedStorage() {
        return isAndroidQOrLater();
    }

    /**
     * From Android 10 saved media go to the public Movies and Pictures folders, where MediaStore
     * files them.
     */
    public static boolean isExternalStorageAllowed() {
        return isAndroidQOrLater();
    }

    /** A device with at most two CPU cores. */
    public static boolean isLowEndDevice() {
        return Runtime.getRuntime().availableProcessors() <= 2;
    }

    public static boolean isLowPerformanceDevice() {
        return isLowEndDevice();
    }

    /** Smallest screen width of 600 dp or more. */
    public static boolean isTablet() {
        Configuration config = Resources.getSystem().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }
}
