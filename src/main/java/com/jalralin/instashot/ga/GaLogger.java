package com.jalralin.instashot.ga;

import android.content.Context;

import com.jalralin.baseutils.utils.AnalyticsTracker;
import com.jalralin.instashot.InstashotApplication;

/**
 * Context-free shortcuts to the analytics tracker, for code that has no Context at hand.
 */
public class GaLogger {

    /**
     * Sends "Category/Action" as an event of that category and action; a path without "/" is an
     * action of the "App" category.
     */
    public static void logEvent(String path) {
        Context context = getContext();
        if (context == null || path == null) {
            return;
        }
        int slash = path.indexOf('/');
        String category = slash < 0 ? "App" : path.substring(0, slash);
        String action = slash < 0 ? path : path.substring(slash + 1);
        AnalyticsTracker.sendEvent(context, category, action, "");
    }

    /** Reports a caught, non-fatal exception. */
    public static void logException(Throwable throwable) {
        Context context = getContext();
        if (context == null || throwable == null) {
            return;
        }
        AnalyticsTracker.reportException(context, throwable.getClass().getSimpleName(), throwable, false);
    }

    private static Context getContext() {
        return InstashotApplication.getInstance() != null ? InstashotApplication.getAppContext() : null;
    }
}
