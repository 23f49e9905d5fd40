package com.jalralin.instashot.ga;

/**
 * The export's failure reasons, as events of the "SaveFailure" category.
 */
public class SaveFailureEvents {

    public static void logFailure(String reason) {
        GaLogger.logEvent("SaveFailure/" + reason);
    }
}
