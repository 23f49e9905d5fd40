package com.jalralin.instashot.ga;

/**
 * Analytics of the file preview screen: how long loading the file took and why it failed.
 */
public class VideoPreviewAnalytics {

    public static void logInitStart() {
        GaLogger.logEvent("VideoPreview/init_start");
    }

    public static void logInitSuccess(long elapsedMs) {
        GaLogger.logEvent("VideoPreview/init_success_" + elapsedMs / 1000 + "s");
    }

    public static void logInitFailed(long elapsedMs) {
        GaLogger.logEvent("VideoPreview/init_failed_" + elapsedMs / 1000 + "s");
    }

    public static void logInitError(String message) {
        GaLogger.logEvent("VideoPreview/" + message);
    }
}
