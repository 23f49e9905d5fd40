/*
 * Turns each draft or crash-footprint outcome into an event name plus a value string and hands
 * both to EventLogger2 through the one private log method, which needs the application instance to
 * exist. All workspace events share the event name that workspaceEvent picks and differ only in
 * the value's prefix.
 */
package com.jalralin.instashot.ga;

import android.content.Context;

import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.instashot.InstashotApplication;

/**
 * Context-free events about drafts and crash footprints, logged through EventLogger2. The boolean
 * argument of the workspace events tells a video workspace (true) from an image one.
 */
public class AnalyticsTracker {

    /**
     * With isVideo true and result 3 this logs event video_workspace with value open_3.
     */
    public static void trackOpenWorkspace(boolean isVideo, int result) {
        log(workspaceEvent(isVideo), "open_" + result);
    }

    public static void trackSaveWorkspace(boolean isVideo, int result) {
        log(workspaceEvent(isVideo), "save_" + result);
    }

    /**
     * Sends exactly the same event and value as trackOpenWorkspace, so the two calls look alike in
     * the logs.
     */
    public static void reportOpenResult(boolean isVideo, int result) {
        log(workspaceEvent(isVideo), "open_" + result);
    }

    public static void trackError(boolean isVideo, int result) {
        log(workspaceEvent(isVideo), "error_" + result);
    }

    public static void trackFormatFootprint(boolean success) {
        log("crash_footprint", success ? "format_success" : "format_failed");
    }

    public static void trackParseFootprint(boolean success) {
        log("crash_footprint", success ? "parse_success" : "parse_failed");
    }

    /**
     * Screen "edit" with isInScreen true gives value edit_in, false gives edit_out.
     */
    public static void trackCrashScreen(String screen, boolean isInScreen) {
        log("crash_screen", screen + (isInScreen ? "_in" : "_out"));
    }

    private static String workspaceEvent(boolean isVideo) {
        return isVideo ? "video_workspace" : "image_workspace";
    }

    private static void log(String event, String value) {
        // Before the application object exists there is no context to log with, so the event is
        // dropped without notice.
        if (InstashotApplication.getInstance() == null) {
            return;
        }
        Context context = InstashotApplication.getAppContext();
        EventLogger2.logEvent(context, event, value);
    }
}
