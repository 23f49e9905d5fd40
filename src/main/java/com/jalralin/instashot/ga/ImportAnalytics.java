package com.jalralin.instashot.ga;

/**
 * Analytics of the import screen: the picked video's length and the length kept after the cut.
 */
public class ImportAnalytics {

    public static void logOriginalDuration(String label) {
        GaLogger.logEvent("VideoImport/original_" + label);
    }

    public static void logCutDuration(String label) {
        GaLogger.logEvent("VideoImport/cut_" + label);
    }
}
