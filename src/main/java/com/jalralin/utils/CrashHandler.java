/*
 * Runs as an uncaught-exception handler that first sets a one-time preference flag when the crash
 * stack passes through Google Analytics classes. It then logs and reports the exception. After
 * that it either stops, or forwards the crash to whichever handler was the default when this
 * object was built. Exceptions judged ignorable, and those whose direct cause is a Conscrypt
 * FIPS-mode native link failure, are reported without forwarding.
 */
package com.jalralin.utils;

import android.content.Context;

import com.jalralin.baseutils.utils.AnalyticsTracker;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.CrashReporter;
import com.jalralin.instashot.data.Preferences;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context appContext;

    public CrashHandler(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity past
        // its lifetime.
        this.appContext = context.getApplicationContext();
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * True only for an UnsatisfiedLinkError with a stack frame inside
     * OpenSSLProvider.checkFipsMode; any other exception class returns false without scanning
     * frames.
     */
    private boolean isConscryptFipsError(Throwable ex) {
        StackTraceElement[] stackInfo = ex.getStackTrace();
        String string = "";
        if (ex.getClass() != null) {
            string += ex.getClass().getName();
        }
        if (string.equals("java.lang.UnsatisfiedLinkError")) {
            for (StackTraceElement tempStack : stackInfo) {
                if (("" + tempStack.getClassName() + "." + tempStack.getMethodName()).contains("com.android.org.conscrypt.OpenSSLProvider.checkFipsMode")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAnalyticsError(Throwable ex) {
        StackTraceElement[] stackInfo = ex.getStackTrace();
        String string = "";
        if (ex.getClass() != null) {
            string += ex.getClass().getName();
        }
        for (StackTraceElement tempStack : stackInfo) {
            if (("" + tempStack.getClassName()).contains("com.google.android.gms.analytics")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The flag check comes first, so the stack is scanned only until the flag has been set
        // once.
        if (!Preferences.isAnalyticsErrorReported(appContext)
                && isAnalyticsError(ex)) {
            Preferences.setAnalyticsErrorReported(appContext, true);
        }

        ReportLog.logException(appContext, thread.getName(), ex, true);

        AnalyticsTracker.sendScreenView(appContext, "Crash", "Captured", ex.getMessage());
        AppLogger.flushLog(false);

        // Only these two cases skip defaultHandler; the cause check looks just one level deep.
        if (ExceptionFilter.isIgnorableException(ex)) {
            CrashReporter.sendCrashReport(appContext, ex, false, null, false);
        } else if (ex.getCause() != null && isConscryptFipsError(ex.getCause())) {
            CrashReporter.sendCrashReport(appContext, ex, false, null, false);
        } else {
            CrashReporter.sendCrashReport(appContext, ex, true, null, false);
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
