/*
 * Wraps one MoPub interstitial for the app. loadInterstitial creates and loads it only if
 * AdSourceManager allows ad sources, and passes MoPub listener events to an InterstitialCallback
 * tagged with an AdProvider value. isReady and showInterstitial query and show that same instance,
 * and destroy tears it down so a later load builds a new one. Exceptions and Errors are caught and
 * printed rather than thrown. A failure while building or loading is reported as UNKNOW, and a
 * MoPub load failure as MOPUB.
 */
package com.cc.promote;

import android.app.Activity;
import android.content.Context;

import com.cc.promote.interstitial.AdSourceManager;
import com.cc.promote.interstitial.InterstitialCallback;
import com.cc.promote.interstitial.InterstitialTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.Field;

public class InterstitialAdManager {

    public enum AdProvider {
        ADMOB, MOPUB, FAN, UNKNOW
    }

    private MoPubInterstitial interstitial;

    /**
     * Tears down the current interstitial, if any. By reflection it first nulls the field named
     * mCustomEventInterstitialAdapter, which getDeclaredField finds only if that exact runtime
     * class declares it. If the lookup fails, the exception is printed and teardown still detaches
     * the listener and calls destroy. Resetting the reference lets the next loadInterstitial
     * create a fresh instance.
     */
    private void destroyInterstitial() {
        try {
            if (interstitial != null) {
                try {
                    Class<?> INTERSTITIAL_CLASS = interstitial.getClass();
                    Field field = INTERSTITIAL_CLASS.getDeclaredField("mCustomEventInterstitialAdapter");
                    field.setAccessible(true);
                    field.set(interstitial, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                interstitial.setInterstitialAdListener(null);
                interstitial.destroy();
                interstitial = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * When ad sources are not allowed, the callback gets onFailed(UNKNOW) and nothing is created.
     * A new interstitial is built only when none exists. A repeat call while one is held does
     * nothing and fires no callback, so events keep going to the first call's callback until
     * destroy.
     */
    public void loadInterstitial(final Activity activity, final String interstitialAdId, final InterstitialCallback callback) {
        if (!AdSourceManager.getInstance().isAdSourceAllowed(activity)) {
            if (callback != null) {
                callback.onFailed(AdProvider.UNKNOW);
            }
            return;
        }

        if (interstitial == null) {
            try {
                interstitial = new MoPubInterstitial(activity, interstitialAdId);
                interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        if (callback != null) {
                            callback.onLoaded(AdProvider.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailed(AdProvider.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                        // Shown events reach no callback. They record MOPUB as the current
                        // provider unless ADMOB or FAN is already recorded, then track the
                        // impression and completed display.
                        AdProvider adProvider = AdSourceManager.getInstance().getCurrentProvider();
                        if (adProvider != AdProvider.ADMOB && adProvider != AdProvider.FAN) {
                            AdSourceManager.getInstance().setCurrentProvider(AdProvider.MOPUB);
                        }
                        InterstitialTracker.getInstance().trackImpression(activity);
                        InterstitialTracker.getInstance().trackDisplayCompleted(activity);
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        if (callback != null) {
                            callback.onClicked(AdProvider.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        if (callback != null) {
                            callback.onDismissed(AdProvider.MOPUB);
                        }
                    }
                });
                // The listener is attached before load so that load results reach the callback.
                interstitial.load();
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailed(AdProvider.UNKNOW);
                }
            } catch (Error error) {
                error.printStackTrace();
                if (callback != null) {
                    callback.onFailed(AdProvider.UNKNOW);
                }
            }
        }
    }

    /**
     * Returns false when nothing has been created, or if the SDK throws.
     */
    public boolean isReady() {
        try {
            return interstitial != null && interstitial.isReady();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both readiness and ad-source permission are checked at show time. The result is whatever
     * show() returns, and false in every other case.
     */
    public boolean showInterstitial(Context context) {
        try {
            if (interstitial != null && interstitial.isReady()) {
                if (AdSourceManager.getInstance().isAdSourceAllowed(context)) {
                    return interstitial.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    public void destroy() {
        destroyInterstitial();
    }
}
