/*
 * Gives each secondary process of the app its own WebView data directory, using the process name
 * as the suffix. Any failure is reported to Crashlytics and the app log instead of being thrown.
 */
package com.jalralin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.exception.WebViewFixedException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class WebViewUtils {
    private static void reportWebViewError(Throwable throwable) {
        try {
            Exception exception = new WebViewFixedException("setDataDirectorySuffix exception", throwable);
            FirebaseCrashlytics.getInstance().recordException(exception);
            AppLogger.logErrorWithError("WebViewUtils", exception.getMessage(), throwable);
        } catch (Throwable throwable2) {
            throwable2.printStackTrace();
        }
    }

    public static void applyDataDirectorySuffix(Context context) {
        try {
            // setDataDirectorySuffix exists from API 28. The main process, whose name equals the
            // package name, keeps the default directory.
            if (Build.VERSION.SDK_INT >= 28) {
                String processName = getProcessName(context);
                if (!context.getPackageName().equals(processName)) {
                    // This must run before any WebView is created in the process, since the
                    // platform rejects the suffix after that; the Throwable catch below handles
                    // such failures.
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            reportWebViewError(throwable);
        }
    }

    private static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for the current pid, and returns null when none matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }
}
