package com.jalralin.advertisement.card;

/**
 * Stand-in for the ad SDK's rewarded-ad callback (the card ad library is not available here).
 * The screens that unlock locked music or effects through a rewarded ad implement it.
 */
public interface CardAdCallback {
    void onLoadStarted();

    void onLoadFinished();

    void onLoadCancel();

    void onRewardedCompleted();
}
