// Stand-in for Google Mobile Ads (play-services-ads is not served here). The project calls the
// SDK's setters under their shipped short names: a() destroy, b body, c call to action,
// d headline, e icon.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private MediaView mediaView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void a() {
        nativeAd = null;
    }

    public void b(View bodyView) {
        this.bodyView = bodyView;
    }

    public void c(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public void d(View headlineView) {
        this.headlineView = headlineView;
    }

    public void e(View iconView) {
        this.iconView = iconView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
