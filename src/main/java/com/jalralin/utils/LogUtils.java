/*
 * Passes each tag and message straight to AppLogger.logError.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.utils.AppLogger;

public class LogUtils {
    public static void log(String tag,String outTxt) {
        AppLogger.logError(tag,outTxt);
    }
}
