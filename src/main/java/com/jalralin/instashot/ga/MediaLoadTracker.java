package com.jalralin.instashot.ga;

/**
 * Analytics of media-store lookups: failed queries and how long image and video queries took.
 */
public class MediaLoadTracker {

    public static void trackQueryFailure() {
        GaLogger.logEvent("MediaLoad/query_failed");
    }

    public static void trackImageQueryTime(long elapsedMs) {
        GaLogger.logEvent("MediaLoad/image_query_" + elapsedMs / 1000 + "s");
    }

    public static void trackVideoQueryTime(long elapsedMs) {
        GaLogger.logEvent("MediaLoad/video_query_" + elapsedMs / 1000 + "s");
    }
}
