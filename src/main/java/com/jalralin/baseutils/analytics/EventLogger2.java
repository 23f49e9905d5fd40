package com.jalralin.baseutils.analytics;

import android.content.Context;
import android.text.TextUtils;

/**
 * Logs an event with an optional value through the registered EventLogger. Events are dropped
 * until the application registers one.
 */
public class EventLogger2 {

    private static volatile EventLogger sLogger;

    public static void setLogger(EventLogger logger) {
        sLogger = logger;
    }

    /**
     * An event with a value is tracked as a selected item of that event's type; one without a
     * value as the bare event.
     */
    public static void logEvent(Context context, String event, String value) {
        EventLogger logger = sLogger;
        if (logger == null || context == null || TextUtils.isEmpty(event)) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            logger.trackEvent(context, event);
        } else {
            logger.trackSelectContent(context, event, value);
        }
    }
}
