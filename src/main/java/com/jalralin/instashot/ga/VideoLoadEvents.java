package com.jalralin.instashot.ga;

/**
 * Failures to open a clip in the editor, as events of the "VideoLoad" category.
 */
public class VideoLoadEvents {

    public static void logLoadFailure(String reason) {
        GaLogger.logEvent("VideoLoad/" + reason);
    }
}
