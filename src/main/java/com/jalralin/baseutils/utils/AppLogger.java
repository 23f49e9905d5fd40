/*
 * Writes each log line to two sinks: a timestamped breadcrumb in Firebase Crashlytics, and the
 * mars Xlog native logger at the matching level. The static initializer tries to load the native
 * library once. If that load fails, every Xlog step (open, write, flush, close) is skipped and
 * only Crashlytics receives lines. openLog sets up the Xlog appender before logging, and flushLog
 * or closeLog finish it. The level-named helpers and logWithLevel all build a message string and
 * funnel it into writeLog.
 */
package com.jalralin.baseutils.utils;

import android.text.format.Time;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tencent.mars.xlog.Xlog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppLogger {
    /**
     * Set only by the static initializer; false means the native library failed to load and all
     * Xlog calls are bypassed.
     */
    private static boolean sIsNativeLogLoaded = false;

    static {
        try {
            Xlog.loadLibrary("marsxlog");
            sIsNativeLogLoaded = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    
    public static int logDebug(String tag, String msg) {
        return writeLog(Log.DEBUG, tag, msg);
    }

    public static int logWarnWithError(String tag, String msg, Throwable error) {
        StringBuilder logInfo = new StringBuilder();
        // Message and stack trace are joined by a newline into a single log entry.
        logInfo.append(msg).append('\n').append(Log.getStackTraceString(error));
        return writeLog(Log.WARN, tag, logInfo.toString());
    }

    public static int logInfo(String tag, String msg) {
        return writeLog(Log.INFO, tag, msg);
    }

    public static void openLog(String logDir, String logName) {
        if (sIsNativeLogLoaded) {
            // Opens the appender with the given directory and file name, turns off console echo,
            // and installs Xlog as the implementation behind the mars Log calls used in writeLog.
            Xlog.appenderOpen(2, 0,
                    "", logDir, logName, 2, "");
            Xlog.setConsoleLogOpen(false);
            com.tencent.mars.xlog.Log.setLogImp(new Xlog());
        }
    }

    
    public static int logWarn(String tag, String msg) {
        return writeLog(Log.WARN, tag, msg);
    }

    public static int logErrorWithError(String tag, String msg, Throwable error) {
        StringBuilder logInfo = new StringBuilder();
        logInfo.append(msg).append('\n').append(Log.getStackTraceString(error));
        return writeLog(Log.ERROR, tag, logInfo.toString());
    }

    public static int logError(String tag, String msg) {
        return writeLog(Log.ERROR, tag, msg);
    }

    public static void logDebugFormatted(String tag, Object... messages) {
        logWithLevel(tag, Log.DEBUG, null, messages);
    }

    
    public static void logErrorFormatted(String tag, Object... messages) {
        logWithLevel(tag, Log.ERROR, null, messages);
    }

    public static void logWithLevel(String tag, int level, Throwable throwable, Object... messages) {
        String message;
        // With no throwable and exactly one message, that object's toString is the whole message.
        // Otherwise the parts are concatenated without separators and any stack trace follows a
        // newline, e.g. messages "id=", 7 with an exception give "id=7\n<trace>".
        if(throwable == null && messages != null && messages.length == 1) {
            message = messages[0].toString();
        } else {
            StringBuilder sb = new StringBuilder();
            if (messages != null) {
                for (Object object : messages) {
                    sb.append(object);
                }
            }
            if (throwable != null) {
                sb.append("\n");
                sb.append(Log.getStackTraceString(throwable));
            }
            message = sb.toString();
        }
        writeLog(level, tag, message);

    }

    @SuppressWarnings("WeakerAccess")
    public static String getTimestamp(){
        String timestamp;
        try {
            Time t = new Time();
            Calendar calendar = Calendar.getInstance();
            calendar.getTimeInMillis();
            t.set(calendar.getTimeInMillis());
            // The millisecond suffix is epoch millis modulo 1000, zero-padded to three digits, so
            // a time ending in 045 ms yields ".045".
            timestamp = t.format("%Y-%m-%d %H:%M:%S") + "." + String.format("%03d", calendar.getTimeInMillis() % 1000L);
        } catch (Exception e){
            // If the Time formatting throws, this falls back to SimpleDateFormat, whose output has
            // no millisecond part.
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date date=new Date(currentTime);
            timestamp = formatter.format(date);
        }
        return timestamp;
    }

    public static int writeLog(int logLevel, String tag, String msg){
        // Crashlytics is attempted first and its failures are swallowed, so a Firebase problem
        // never blocks the Xlog write below.
        try {
            String timestamp = getTimestamp();
            FirebaseCrashlytics.getInstance().log(timestamp + " " + tag + "-->" + msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!sIsNativeLogLoaded) {
            // Both this early exit and the normal path return -1, so the return value does not
            // tell callers whether the line was written.
            return -1;
        }

        // Levels other than these five, such as Log.ASSERT, match no case and reach only
        // Crashlytics.
        switch (logLevel) {
            case Log.VERBOSE:
                com.tencent.mars.xlog.Log.v(tag, msg);
                break;
            case Log.DEBUG:
                com.tencent.mars.xlog.Log.d(tag, msg);
                break;
            case Log.INFO:
                com.tencent.mars.xlog.Log.i(tag, msg);
                break;
            case Log.WARN:
                com.tencent.mars.xlog.Log.w(tag, msg);
                break;
            case Log.ERROR:
                com.tencent.mars.xlog.Log.e(tag, msg);
                break;
        }
        return -1;
    }

    public static void flushLog(boolean isSync) {
        if (sIsNativeLogLoaded) {
            com.tencent.mars.xlog.Log.appenderFlush(isSync);
        }
    }

    public static void closeLog() {
        if (sIsNativeLogLoaded) {
            com.tencent.mars.xlog.Log.appenderClose();
        }
    }
}
