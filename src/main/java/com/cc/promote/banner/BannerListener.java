package com.cc.promote.banner;

/**
 * Told when the shared banner has loaded into its container and when it is clicked.
 */
public interface BannerListener {
    void onAdLoaded();

    void onAdClicked();
}
