package com.jalralin.advertisement.card;

import android.app.Activity;

/**
 * Stand-in for the rewarded-ad manager of the ad SDK. There is no ad network here: no ad ever
 * loads, so a request is answered at once with onLoadCancel and the reward action never runs.
 */
public class CardRewardedAdManager {
    private static final CardRewardedAdManager INSTANCE = new CardRewardedAdManager();

    private CardAdCallback listener;

    public static CardRewardedAdManager getInstance() {
        return INSTANCE;
    }

    public void preloadAd(Activity activity) {
    }

    /**
     * onRewarded would run after the user watched the ad; with no ad it is dropped.
     */
    public void showRewardedAd(Activity activity, CardAdCallback callback, Runnable onRewarded) {
        listener = callback;
        if (callback != null) {
            callback.onLoadCancel();
        }
    }

    public void cancelTimeout() {
    }

    public void unregisterListener(CardAdCallback callback) {
        if (listener == callback) {
            listener = null;
        }
    }
}
