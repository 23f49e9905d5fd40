/*
 * Keeps in-memory log text for reports. init must run first, because appendLog does nothing while
 * the buffers are null. Each message is logged, then appended with a "|" separator to two buffers
 * that are trimmed from the front. getLongLog returns the longer buffer, or an empty string before
 * init.
 */
package com.jalralin.utils;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLogger;

public class ReportLog {

    private static StringBuilder sFullLogBuffer;

    private static StringBuilder sLogBuffer;

    public static String getLongLog() {
        if (sFullLogBuffer != null) {
            return sFullLogBuffer.toString();
        }
        return "";
    }

    public static void init(Context context, boolean init) {
        // Replaces both buffers, discarding anything logged earlier.
        sLogBuffer = new StringBuilder();
        sFullLogBuffer = new StringBuilder();
    }

    public static void logException(Context context, String tag, Throwable ex, boolean value) {
        AnalyticsHelper.trackException(context, tag, ex, value);
    }

    public static void appendLog(String message) {
        if (sLogBuffer == null) {
            return;
        }

        AppLogger.logError("ReportUtils", message);
        // Both buffers are updated under the class lock. Trimming keeps the newest 8192 and 32768
        // characters; for example, a short buffer at 8200 characters drops its first 8.
        synchronized (ReportLog.class) {
            sLogBuffer.append(message).append("|");
            if (sLogBuffer.length() > 8 * 1024) {
                sLogBuffer.delete(0, sLogBuffer.length() - 8 * 1024);
            }

            sFullLogBuffer.append(message).append("|");
            if (sFullLogBuffer.length() > 32 * 1024) {
                sFullLogBuffer.delete(0, sFullLogBuffer.length() - 32 * 1024);
            }
        }
    }
}
