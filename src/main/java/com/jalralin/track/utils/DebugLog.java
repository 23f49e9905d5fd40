/*
 * Logs with the caller's source location: when isDebugEnabled allows it, it captures frame 1 of a
 * fresh stack trace and formats the message.
 */
package com.jalralin.track.utils;

public class DebugLog {
    public static void logDebug(String msg) {
        if (!isDebugEnabled()) {
            return;
        }
        StackTraceElement[] trace = new Throwable().getStackTrace();
        LogLocation.captureLocation(trace);
        LogLocation.formatLocation(msg);
    }

    public static boolean isDebugEnabled() {
        return false;
    }
}
