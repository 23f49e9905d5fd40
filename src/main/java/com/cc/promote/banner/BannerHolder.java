package com.cc.promote.banner;

import android.view.ViewGroup;

import com.mopub.common.util.Views;
import com.mopub.mobileads.MoPubView;

/**
 * Process-wide holder of the one banner view and the container it is currently shown in, so a
 * banner survives moving from screen to screen.
 */
public class BannerHolder {
    private static final BannerHolder sInstance = new BannerHolder();

    private MoPubView banner;
    private ViewGroup container;

    private BannerHolder() {
    }

    public static BannerHolder getInstance() {
        return sInstance;
    }

    public boolean hasBanner() {
        return banner != null;
    }

    public MoPubView getBanner() {
        return banner;
    }

    public void setBanner(MoPubView banner) {
        this.banner = banner;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Moves the banner out of its old parent into the given container. Does nothing without a
     * banner or a container.
     */
    public void attachBanner(ViewGroup container) {
        if (banner == null || container == null) {
            return;
        }
        if (banner.getParent() == container) {
            return;
        }
        Views.removeFromParent(banner);
        container.addView(banner);
    }
}
