package com.jalralin.baseutils.utils;

import android.content.Context;

/**
 * Reports a non-fatal exception and appends its message to the report log.
 */
public class ErrorReporter {
    public static void reportError(Context context, Throwable t, String msg) {
        AnalyticsTracker.reportException(context, msg, t, true);
        if (msg != null && !msg.equals("")) {
            ReportUtils.appendLog(msg);
        }
        CrashReporter.sendCrashReport(context, t, false, null, false);
    }
}
