package com.jalralin.graphicproc.gestures;

import android.content.Context;
import android.os.Build;

/**
 * Factory class that creates different {@link ScaleGestureHandler} based on
 * the SDK version.
 */
public final class GestureDetectorFactory {

    /**
     * Creates a new {@link ScaleGestureHandler} .
     *
     * @param context  Context to use.
     * @param callback Callback to use
     * @return A {@link ScaleGestureHandler} based on the SDK version.
     */
    public static ScaleGestureHandler createDetector(Context context,
                                                     ScaleGestureCallback callback) {

        // Chooses by the running platform version. The later detectors are assignable to
        // CupcakeGestureDetector, so setCallback works on any of them.
        CupcakeGestureDetector detector;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            detector = new CupcakeGestureDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            detector = new EclairGestureDetector(context);
        } else {
            // Only the Froyo detector is switched to mode 2.
            detector = new FroyoGestureDetector(context);
            ((FroyoGestureDetector) detector).setMode(2);
        }

        detector.setCallback(callback);
        return detector;
    }

    /**
     * Creates a new {@link ScaleGestureHandler}.
     *
     * @param context  Context to use.
     * @param callback Callback to use
     * @param listener Listener to use
     * @return A {@link ScaleGestureHandler} based on the SDK version.
     */
    public static ScaleGestureHandler createDetector(Context context,
                                                     ScaleGestureCallback callback, GestureEvents.Listener listener) {

        // Builds the detector with its callback first, then attaches the listener.
        ScaleGestureHandler detector = createDetector(context, callback);
        detector.setGestureListener(listener);
        return detector;
    }
}
