/*
 * Decides whether hardware acceleration may be used, requiring API 18 or later and a device that
 * CloudSettingUtils does not block.
 */
package com.jalralin.utils;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DeviceUtils;

public class HardwareAccelUtils {
    public static boolean isHwAccelerationSupported(Context context) {
        // The checks run in order, so the cloud block list is consulted only on API 18 or later.
        // Each outcome is logged through logError, including success.
        if (!DeviceUtils.isAtLeastApi18()) {
            AppLogger.logError("HWAccelerateUtils", "unsupported hw acceleration: api < 18");
            return false;
        } else if (CloudSettingUtils.isHwAccelerateBlocked(context)) {
            AppLogger.logError("HWAccelerateUtils", "unsupported hw acceleration: InHWAccelerationBlackList");
            return false;
        } else {
            AppLogger.logError("HWAccelerateUtils", "the model supported hw acceleration");
            return true;
        }
    }
}
