package com.cc.promote.splash;

import android.app.Activity;
import android.content.Context;

import com.cc.promote.InterstitialAdManager;
import com.cc.promote.interstitial.AdSourceManager;
import com.cc.promote.utils.NetworkUtils;

/**
 * Keeps the splash screen's interstitial: loads it, says whether one is cached, and shows the
 * cached one once the splash screen has moved on.
 */
public class PromoteAdManager {
    /** How long the splash screen waits for an ad that is still loading, in ms. */
    private static final long SPLASH_DELAY = 3000;

    private static final PromoteAdManager sInstance = new PromoteAdManager();

    private final InterstitialAdManager interstitialAdManager = new InterstitialAdManager();

    private PromoteAdManager() {
    }

    public static PromoteAdManager getInstance() {
        return sInstance;
    }

    public boolean isAdAllowed(Context context) {
        return AdSourceManager.getInstance().isAdSourceAllowed(context);
    }

    public boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public boolean hasCachedAd(Context context) {
        return interstitialAdManager.isReady();
    }

    public void loadSplashAd(Activity activity, String adUnitId) {
        interstitialAdManager.loadInterstitial(activity, adUnitId, null);
    }

    /** Shows the cached interstitial over the screen the splash opened, then forgets it. */
    public void markAdShown(Context context) {
        interstitialAdManager.showInterstitial(context);
        interstitialAdManager.destroy();
    }

    public long getSplashDelay(Context context) {
        return SPLASH_DELAY;
    }
}
