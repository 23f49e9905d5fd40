/*
 * Adapts an Audience Network NativeBannerAd into a MoPub custom banner, and the class listens to
 * the ad itself. loadBanner validates the placement id and SDK state, then loads normally or from
 * an adm bid payload. onAdLoaded runs buildBannerView, which inflates the layout, adds an icon
 * MediaView, puts an AdOptionsView into an optional container and registers the content for
 * interaction. No cover media, corner placement or cover-size callback is used. The returned
 * NativeAdLayout is released in onInvalidate.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cc.promote.facebook.FacebookUtils;
import com.cc.promote.resources.LayoutIds;
import com.cc.promote.resources.ViewIds;
import com.cc.promote.utils.MapUtils;
import com.cc.promote.utils.ScreenUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.mopub.common.util.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookNativeBannerWrapper extends CustomEventBanner implements NativeAdListener {
    private NativeBannerAd nativeBannerAd;
    private Context context;
    private NativeAdLayout adLayout;
    /**
     * Sizes for the inflated content inside adLayout. loadBanner replaces the height default with
     * 50 dp in pixels before extras are applied.
     */
    private int adWidth = -1;
    private int adHeight = -1;
    private int layoutId = LayoutIds.nativeBanner;
    private CustomEventBanner.CustomEventBannerListener bannerListener;

    private String getPlacementId(Map<String, String> serverExtras) {
        return MapUtils.getString(serverExtras, "placement_id", "");
    }

    private String getBidPayload(Map<String, String> serverExtras) {
        return MapUtils.getString(serverExtras, "adm", "");
    }

    /**
     * adLayout is created before inflateLayout because inflation uses it as the parent. Swapping
     * those steps would inflate against the previous or a null layout. A missing icon container
     * makes addIconMediaView throw, which is caught here as null and reported as INTERNAL_ERROR.
     */
    private View buildBannerView() {
        this.nativeBannerAd.unregisterView();
        this.adLayout = new NativeAdLayout(this.context);
        View adView = inflateLayout();
        if (adView == null) {
            return null;
        }
        try {
            View ctaView = adView.findViewById(ViewIds.action);
            TextView bodyView = (TextView) adView.findViewById(ViewIds.body);
            TextView titleView = (TextView) adView.findViewById(ViewIds.title);
            ImageView imageView = (ImageView) adView.findViewById(ViewIds.adBadge);
            // The options view is added only when the layout defines an adChoicesContainer.
            // Otherwise no options view is placed at all.
            FrameLayout adOptionsContainer = (FrameLayout) adView.findViewById(ViewIds.adChoicesContainer);
            MediaView iconView = addIconMediaView(adView);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            if (titleView != null) {
                titleView.setText(this.nativeBannerAd.getAdvertiserName());
            }
            if (bodyView != null) {
                bodyView.setText(this.nativeBannerAd.getAdBodyText());
            }
            if (ctaView instanceof TextView) {
                ((TextView) ctaView).setText(this.nativeBannerAd.getAdCallToAction());
            }
            if (adOptionsContainer != null) {
                AdOptionsView adOptionsView = new AdOptionsView(this.context, this.nativeBannerAd, this.adLayout);
                adOptionsContainer.addView(adOptionsView);
            }
            this.adLayout.addView(adView, new FrameLayout.LayoutParams(this.adWidth, this.adHeight));
            List<View> clickableViews = collectClickableViews(titleView, bodyView, iconView, ctaView);
            // Registration passes the icon MediaView and a list holding only the call-to-action,
            // if there is one.
            this.nativeBannerAd.registerViewForInteraction(adView, iconView, clickableViews);
            return this.adLayout;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses adLayout as the parent without attaching, so root layout attributes resolve against it
     * before buildBannerView adds the view with adWidth and adHeight. Any throwable gives null.
     */
    @Nullable
    private View inflateLayout() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            return inflater.inflate(this.layoutId, this.adLayout, false);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Checks run in this order. An empty placement id gives ADAPTER_CONFIGURATION_ERROR, an
     * uninitialised SDK gives INTERNAL_ERROR, and anything thrown while creating or loading gives
     * NETWORK_NO_FILL.
     */
    @Override
    protected void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.context = context;
        this.bannerListener = customEventBannerListener;
        this.adHeight = ScreenUtils.dpToPx(context, 50.0f);
        applyExtras(localExtras);
        String placementId = getPlacementId(serverExtras);
        if (TextUtils.isEmpty(placementId)) {
            this.bannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else if (!FacebookUtils.isInitialized(context)) {
            this.bannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        } else {
            try {
                String bidPayload = getBidPayload(serverExtras);
                // The ad is created with the application context, while the views use the stored
                // context.
                this.nativeBannerAd = new NativeBannerAd(this.context.getApplicationContext(), placementId);
                this.nativeBannerAd.setAdListener(this);
                if (TextUtils.isEmpty(bidPayload)) {
                    this.nativeBannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                } else {
                    this.nativeBannerAd.loadAdFromBid(bidPayload, NativeAdBase.MediaCacheFlag.ALL);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                this.bannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A null result from buildBannerView is reported as INTERNAL_ERROR.
        View adView = buildBannerView();
        if (adView != null) {
            this.bannerListener.onBannerLoaded(adView);
        } else {
            this.bannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        StringBuilder append = new StringBuilder().append("Ad failed to load: ").append(adError.getErrorMessage());
        this.bannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
    }

    @Override
    public void onAdClicked(Ad ad) {
        this.bannerListener.onBannerClicked();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
    }

    @Override
    protected void onInvalidate() {
        if (this.adLayout != null) {
            Views.removeFromParent(this.adLayout);
            this.adLayout = null;
        }
        if (this.nativeBannerAd != null) {
            this.nativeBannerAd.unregisterView();
            this.nativeBannerAd.destroy();
        }
    }

    /**
     * Only the layout and size keys are read here. adChoicePosition and coverSizeListener extras
     * have no effect in this adapter. A value of the wrong type throws ClassCastException out of
     * loadBanner.
     */
    private void applyExtras(Map<String, Object> extrasMap) {
        if (extrasMap != null) {
            if (extrasMap.containsKey("facebookLayoutId")) {
                this.layoutId = ((Integer) extrasMap.get("facebookLayoutId")).intValue();
            } else if (extrasMap.containsKey("LayoutId")) {
                this.layoutId = ((Integer) extrasMap.get("LayoutId")).intValue();
            }
            if (extrasMap.containsKey("adWidth")) {
                this.adWidth = ((Integer) extrasMap.get("adWidth")).intValue();
            }
            if (extrasMap.containsKey("adHeight")) {
                this.adHeight = ((Integer) extrasMap.get("adHeight")).intValue();
            }
        }
    }

    /**
     * Returns a list holding only the call-to-action when present, or an empty list.
     */
    private List<View> collectClickableViews(TextView titleView, TextView bodyView, MediaView iconView, View ctaView) {
        List<View> clickableViews = new ArrayList<>();
        if (ctaView != null) {
            clickableViews.add(ctaView);
        }
        return clickableViews;
    }

    /**
     * Throws when iconContainer is absent, which ends the build. No static icon ImageView is
     * hidden here.
     */
    private MediaView addIconMediaView(View adView) {
        FrameLayout layout = (FrameLayout) adView.findViewById(ViewIds.iconContainer);
        if (layout == null) {
            throw new NullPointerException("Please define icon MediaView container");
        }
        MediaView mediaView = new MediaView(this.context);
        layout.addView(mediaView, new FrameLayout.LayoutParams(-1, -1, 17));
        mediaView.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        return mediaView;
    }
}
