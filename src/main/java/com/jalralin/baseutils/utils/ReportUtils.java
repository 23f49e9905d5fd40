/*
 * Keeps two in-memory rolling logs of messages, each followed by "|": a recent log capped at the
 * last 8192 characters and a full log capped at 32768. init must run first; before it, appendLog
 * drops messages and getLog returns "".
 */
package com.jalralin.baseutils.utils;

import android.content.Context;

public class ReportUtils {

    private static StringBuilder recentLog;

    public static String getLog() {
        synchronized (ReportUtils.class) {
            if (recentLog != null) {
                return recentLog.toString();
            }
        }
        return "";
    }

    private static StringBuilder fullLog;

    /**
     * Replaces both buffers with empty ones, so calling it again discards all earlier entries.
     */
    public static void init(Context context, boolean clear) {
        recentLog = new StringBuilder();
        fullLog = new StringBuilder();
    }

    public static void appendLog(String s) {
        if (null == recentLog) {
            return;
        }
        AppLogger.logError("ReportUtils", s);

        synchronized (ReportUtils.class) {
            recentLog.append(s).append("|");
            // keep last 8K
            if (recentLog.length() > 8 * 1024) {
                // Removes the oldest characters so exactly 8192 remain; an 8200-character log
                // loses its first 8, which may cut an entry mid-message.
                recentLog.delete(0, recentLog.length() - 8 * 1024);
            }

            // keep last 32K
            fullLog.append(s).append("|");
            if (fullLog.length() > 32 * 1024) {
                fullLog.delete(0, fullLog.length() - 32 * 1024);
            }
        }
    }


}
