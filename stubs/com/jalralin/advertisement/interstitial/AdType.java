package com.jalralin.advertisement.interstitial;

/**
 * Stand-in for the ad SDK's ad placements.
 */
public enum AdType {
    AD_TYPE_VIDEO_AFTER_SAVE
}
