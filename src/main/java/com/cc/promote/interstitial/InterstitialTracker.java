/*
 * Process-wide singleton that records two interstitial milestones, the impression and the
 * completed display, as named events through PromoteLogger.
 */
package com.cc.promote.interstitial;

import android.content.Context;

import com.cc.promote.utils.PromoteLogger;

/**
 * Logs that an interstitial was shown and that its display completed.
 */
public class InterstitialTracker {
    private static final InterstitialTracker sInstance = new InterstitialTracker();

    private InterstitialTracker() {
    }

    public static InterstitialTracker getInstance() {
        return sInstance;
    }

    /**
     * Only logs the event; nothing is counted or stored here.
     */
    public void trackImpression(Context context) {
        PromoteLogger.getInstance().logEvent(context, "interstitial impression");
    }

    public void trackDisplayCompleted(Context context) {
        PromoteLogger.getInstance().logEvent(context, "interstitial display completed");
    }
}
