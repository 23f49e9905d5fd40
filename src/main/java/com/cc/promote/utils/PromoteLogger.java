package com.cc.promote.utils;

import android.content.Context;
import android.util.Log;

/**
 * Writes the promotion library's events to the Android log.
 */
public class PromoteLogger {
    private static final PromoteLogger sInstance = new PromoteLogger();

    private PromoteLogger() {
    }

    public static PromoteLogger getInstance() {
        return sInstance;
    }

    public void logEvent(Context context, String event) {
        Log.d("PromoteLogger", event);
    }
}
