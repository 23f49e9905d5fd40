/*
 * Sends error reports and breadcrumb messages to Firebase Crashlytics; reportError also forwards
 * the message through the baseutils CrashReporter. Each report builds a fresh anonymous
 * LogException, so Crashlytics records it as a non-fatal exception. The event-name fields are
 * public, mutable strings for callers to use as report messages.
 */
package com.jalralin.utils;

import android.content.Context;

import com.jalralin.baseutils.LogException;
import com.jalralin.baseutils.utils.AppLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporter {

    public static String convertAudioFailedEvent = "ConvertAudioFailed";
    public static String saveAudioFailedEvent = "SaveAudioFailed";
    public static String saveClipNotFinishedEvent="SaveClipNotFinished";
    public static String muxMediaNotCompletedEvent = "MuxMediaNotCompleted";
    public static String saveVideoFreezedEvent = "SaveVideoFreezed";

    /**
     * Sends the message through both the baseutils CrashReporter and Crashlytics.
     */
    public static void reportError(Context context, String msg) {
        // new Exception(msg) captures its stack trace here, so the report points at this method
        // rather than at the caller's failure site.
        com.jalralin.baseutils.utils.CrashReporter.sendCrashReport(context, new Exception(msg), false, null, false);

        LogException e = new LogException(msg) {};
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Records a LogException with no message. The three no-argument reporters below share this
     * exact body.
     */
    public static void reportBlankError() {
        LogException e = new LogException() {};
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void reportEmptyError() {
        LogException e = new LogException() {};
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void reportGenericError() {
        LogException e = new LogException() {};
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Builds lines such as "<timestamp> Player-->started"; Crashlytics attaches logged lines to
     * subsequent reports. Any failure is printed and never reaches the caller.
     */
    public static void logMessage(String tag, String msg) {
        try {
            String text = AppLogger.getTimestamp() + " " + tag + "-->" + msg;
            FirebaseCrashlytics.getInstance().log(text);
        } catch (Exception e) { e.printStackTrace(); }
    }

}
