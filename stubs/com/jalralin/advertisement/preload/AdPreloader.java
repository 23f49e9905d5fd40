package com.jalralin.advertisement.preload;

import android.content.Context;

import com.jalralin.advertisement.interstitial.AdType;

/**
 * Stand-in for the ad SDK's preloader. There is no ad network here, so nothing is loaded.
 */
public class AdPreloader {
    public static void preload(Context context, AdType type) {
    }
}
