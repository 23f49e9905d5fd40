package com.jalralin.instashot.ga;

/**
 * The media import's analytics: each value goes out as an event of the "Import" category.
 */
public class GaTracker {

    public static void logSource(String extension, String detail) {
        GaLogger.logEvent("Import/Source_" + extension);
    }

    public static void logDuration(String label) {
        GaLogger.logEvent("Import/Duration_" + label);
    }

    public static void logFormat(String codec) {
        GaLogger.logEvent("Import/Format_" + codec);
    }

    public static void logCover(String source) {
        GaLogger.logEvent("Import/Cover_" + source);
    }

    public static void logError(String message) {
        GaLogger.logEvent("Import/Error_" + message);
    }
}
