/*
 * Looks up the system Vibrator once into a static field shared by all instances. Later
 * constructions reuse it, and a failed lookup is logged and leaves it null.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrationUtil {
    private static Vibrator vibrator;
    public VibrationUtil(Context context) {
        try {
            if (vibrator == null) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AppLogger.logErrorWithError("VibrationHelper", "initialize execption", e);
        }
    }

}
