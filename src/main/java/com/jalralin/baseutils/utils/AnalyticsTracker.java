/*
 * Chooses which tracking id each analytics event, exception report or screen view is handed to,
 * then passes it to the private dispatch methods. A caller-installed TrackingGate decides the
 * routing. When the gate reports enabled, sendEvent, sendAltEvent, reportException and
 * trackEventWithTimeout use trackingIdGated; otherwise each uses its own non-gated id.
 * sendImmediateEvent and sendScreenView ignore the gate. The ids and the gate are public mutable
 * statics shared by every caller.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;

import java.util.Map;

public class AnalyticsTracker {
    public static String trackingIdOne = "UA-XXXXXXXX-1";
    public static String trackingIdTwo = "UA-XXXXXXXX-1";
    public static String trackingIdThree = "UA-XXXXXXXX-1";
    public static String trackingIdSingle = "UA-XXXXXXXX-1";
    public static String trackingIdScreen = "UA-XXXXXXXX-1";
    public static String trackingIdReserve = "UA-XXXXXXXX-1";
    public static String trackingIdGated = "UA-XXXXXXXX-1";
    public static String trackingIdAlternate = "UA-XXXXXXXX-1";
    public static String trackingIdFallback = "UA-XXXXXXXX-1";
    public static String trackingIdLegacy = "UA-XXXXXXXX-1";
    public static String trackingIdSpare = "UA-XXXXXXXX-1";
    public static String trackingIdSecondary = "UA-XXXXXXXX-2";
    public static boolean initialized = false;

    /**
     * Null leaves tracking disabled, so every gated method takes its non-gated id until a gate is
     * assigned.
     */
    public static TrackingGate gate = null;

    public interface TrackingGate {
        boolean isEnabled();
    }

    private static boolean isTrackingEnabled() {
        // Reads the field once into a local so that a gate cleared by another thread between the
        // null check and isEnabled cannot cause a NullPointerException.
        TrackingGate current = gate;
        return current != null && current.isEnabled();
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        if (isTrackingEnabled()) {
            // Every caller except trackEventWithTimeout passes Long.MAX_VALUE in the final time
            // slot.
            dispatchHit(trackingIdGated, context, category, action, label, Long.MAX_VALUE);
        } else {
            dispatchHit(trackingIdFallback, context, category, action, label, Long.MAX_VALUE);
        }
    }

    public static void sendAltEvent(Context context, String category, String action, String label) {
        if (isTrackingEnabled()) {
            dispatchHit(trackingIdGated, context, category, action, label, Long.MAX_VALUE);
        } else {
            // Differs from sendEvent only here: the ungated path uses trackingIdAlternate instead
            // of trackingIdFallback.
            dispatchHit(trackingIdAlternate, context, category, action, label, Long.MAX_VALUE);
        }
    }

    public static void sendImmediateEvent(Context context, String category, String action, String label) {
        dispatchHit(trackingIdSingle, context, category, action, label, Long.MAX_VALUE);
    }

    public static void reportException(Context context, String exceptionName, Throwable e, boolean exceptionFatal) {
        if (isTrackingEnabled()) {
            dispatchException(trackingIdGated, context, exceptionName, e, exceptionFatal);
        } else {
            dispatchException(trackingIdFallback, context, exceptionName, e, exceptionFatal);
        }
    }

    /**
     * The boxed timeout is passed through unchanged, so a null value reaches dispatchHit as null.
     */
    public static void trackEventWithTimeout(Context context, String category, String action, String label, Long timeout) {
        if (isTrackingEnabled()) {
            dispatchHit(trackingIdGated, context, category, action, label, timeout);
        } else {
            dispatchHit(trackingIdFallback, context, category, action, label, timeout);
        }
    }

    public static void sendScreenView(Context context, String pageName, String label, String screenName) {
        // Arguments map by position: pageName, label and screenName fill dispatchHit's pageName,
        // category and action parameters.
        dispatchHit(trackingIdScreen, context, pageName, label, screenName, Long.MAX_VALUE);
    }

    private static void dispatchHit(String trackingId, Context ctx, String pageName, String category, String action, Long pageLoadTime) {
        // Delegates with a null parameter map, so hits routed through here carry no extra indexed
        // parameters.
        dispatchHitWithParams(trackingId, ctx, pageName, category, action, pageLoadTime, null);
    }

    private static void dispatchHitWithParams(String trackingId, Context ctx, String pageName, String category, String action, Long pageLoadTime, Map<Integer, String> params) {
    }

    private static void dispatchException(String trackingId, Context ctx, String pageName, Throwable e, boolean exceptionFatal) {
    }
}
