/*
 * Routes screen, event and exception tracking calls into private send helpers, and each call
 * carries the id returned by getTrackingId. The event methods share one path through sendHit,
 * which adds a null dimensions map before reaching sendHitWithDimensions. Screen names go to
 * sendHitSimple and exceptions go to sendException. Every event method fixes the numeric value at
 * Long.MAX_VALUE instead of taking it from the caller.
 */
package com.jalralin.utils;

import android.content.Context;

import com.jalralin.instashot.data.Preferences;

import java.util.Map;

public class AnalyticsHelper {
    /**
     * Only the screen name is forwarded; there is no category, action, label or value on this
     * path.
     */
    public static void trackEvent(Context context, String screenName) {
        sendHitSimple(getTrackingId(), context, screenName);
    }

    /**
     * The caller gives category, action and label, but the value is always Long.MAX_VALUE.
     */
    public static void trackAction(Context context, String category, String action, String label) {
        sendHit(getTrackingId(), context, category, action, label, Long.MAX_VALUE);
    }

    public static void trackDetail(Context context, String category, String action, String label) {
        sendHit(getTrackingId(), context, category, action, label, Long.MAX_VALUE);
    }

    public static void trackEventWhenVisible(Context context, String category, String action, String label) {
        // The flag is read from Preferences for the given context on every call and is not cached
        // here.
        boolean useSecondary = Preferences.useSecondaryTracker(context);
        Long value = Long.MAX_VALUE;
        if (useSecondary) {
            sendHit(getTrackingId(), context, category, action, label, value);
        } else {
            sendHit(getTrackingId(), context, category, action, label, value);
        }
    }

    public static void trackEventWhenEnabled(Context context, String category, String action, String label) {
        boolean useSecondary = Preferences.useSecondaryTracker(context);
        Long value = Long.MAX_VALUE;
        if (useSecondary) {
            sendHit(getTrackingId(), context, category, action, label, value);
        } else {
            sendHit(getTrackingId(), context, category, action, label, value);
        }
    }

    public static void trackEventDefault(Context context, String category, String action, String label) {
        sendHit(getTrackingId(), context, category, action, label, Long.MAX_VALUE);
    }

    /**
     * Description, throwable and fatal flag are forwarded unchanged with the current tracking id.
     */
    @Deprecated
    public static void trackException(Context context, String description, Throwable throwable, boolean fatal) {
        if (Preferences.useSecondaryTracker(context)) {
            sendException(getTrackingId(), context, description, throwable, fatal);
        } else {
            sendException(getTrackingId(), context, description, throwable, fatal);
        }

    }

    public static void trackEventWithValues(Context context, String category, String action, String label) {
        sendHit(getTrackingId(), context, category, action, label, Long.MAX_VALUE);
    }

    /**
     * Every event method with a category and action passes through here, so none of them can
     * attach custom dimensions.
     */
    private static void sendHit(String trackingId, Context context, String category, String action, String label, Long value) {
        sendHitWithDimensions(trackingId, context, category, action, label, value, (Map)null);
    }

    /**
     * Returns a fixed literal, and every send call in this class receives it.
     */
    public static String getTrackingId() {
        return "UA-XXXXXXXXX-X";
    }

    private static void sendHitSimple(String trackingId, Context context, String screenName) {
    }

    private static void sendHitWithDimensions(String trackingId, Context context, String category, String action, String label, Long value, Map<Integer, String> dimensions) {
    }

    private static void sendException(String trackingId, Context context, String description, Throwable throwable, boolean fatal) {
    }

    public static enum EventType {
        COMMON,
        FLOW,
        ALERT,
        RARE,
        SAVE,
        ERROR
    }
}
