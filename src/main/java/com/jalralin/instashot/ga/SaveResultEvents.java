package com.jalralin.instashot.ga;

/**
 * The export's results, as events of the "SaveResult" category.
 */
public class SaveResultEvents {

    public static void logResult(int result) {
        GaLogger.logEvent("SaveResult/" + result);
    }

    public static void logFailure(String message) {
        GaLogger.logEvent("SaveResult/Exception_" + message);
    }
}
