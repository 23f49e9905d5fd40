package com.cc.promote.interstitial;

import com.cc.promote.InterstitialAdManager;

/**
 * Results of one interstitial load, each with the network it came from.
 */
public interface InterstitialCallback {
    void onLoaded(InterstitialAdManager.AdProvider provider);

    void onFailed(InterstitialAdManager.AdProvider provider);

    void onClicked(InterstitialAdManager.AdProvider provider);

    void onDismissed(InterstitialAdManager.AdProvider provider);
}
