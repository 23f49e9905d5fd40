package com.cc.promote.interstitial;

import android.content.Context;

import com.cc.promote.InterstitialAdManager;
import com.cc.promote.utils.NetworkUtils;

/**
 * Says whether ads may be requested now and remembers which network showed the last one.
 */
public class AdSourceManager {
    private static final AdSourceManager sInstance = new AdSourceManager();

    private InterstitialAdManager.AdProvider currentProvider = InterstitialAdManager.AdProvider.UNKNOW;

    private AdSourceManager() {
    }

    public static AdSourceManager getInstance() {
        return sInstance;
    }

    /** Ads are requested only while a network is connected. */
    public boolean isAdSourceAllowed(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public InterstitialAdManager.AdProvider getCurrentProvider() {
        return currentProvider;
    }

    public void setCurrentProvider(InterstitialAdManager.AdProvider provider) {
        currentProvider = provider;
    }
}
