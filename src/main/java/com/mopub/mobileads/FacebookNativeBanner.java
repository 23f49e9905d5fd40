/*
 * Adapts an Audience Network NativeAd into a MoPub custom banner, and the class acts as the ad's
 * own listener. loadBanner stores the context and listener, applies the local extras, and checks
 * the placement id and SDK initialisation. It then loads either normally or from a bid payload in
 * the adm extra. onAdLoaded calls buildBannerView, which inflates the layout, inserts MediaViews
 * for the icon and cover, places an AdOptionsView in a corner and registers the content for
 * interaction. The listener receives the resulting NativeAdLayout, and onInvalidate removes it and
 * destroys the ad.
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
import com.cc.promote.listener.CoverSizeListener;
import com.cc.promote.resources.LayoutIds;
import com.cc.promote.resources.ViewIds;
import com.cc.promote.utils.MapUtils;
import com.cc.promote.utils.ScreenUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.mopub.common.util.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookNativeBanner extends CustomEventBanner implements NativeAdListener {
    private NativeAd nativeAd;
    private Context context;
    private NativeAdLayout adLayout;
    /**
     * Sizes for the inflated content inside adLayout. loadBanner replaces the height default with
     * 50 dp in pixels before extras are applied.
     */
    private int adWidth = -1;
    private int adHeight = -1;
    /**
     * -1 means no corner was configured, and values 0 to 3 pick a corner. Any other value leaves
     * the options view's gravity at the layout params' default.
     */
    private int adChoicePosition = -1;
    private int layoutId = LayoutIds.nativeBanner;
    private CoverSizeListener coverSizeListener;
    private CustomEventBanner.CustomEventBannerListener bannerListener;

    /**
     * Reads placement_id with an empty default, and loadBanner rejects an empty result as a
     * configuration error.
     */
    private String getPlacementId(Map<String, String> serverExtras) {
        return MapUtils.getString(serverExtras, "placement_id", "");
    }

    /**
     * Reads the adm bid payload. When it is empty, loadBanner falls back to a plain loadAd.
     */
    private String getBidPayload(Map<String, String> serverExtras) {
        return MapUtils.getString(serverExtras, "adm", "");
    }

    /**
     * Called only from onAdLoaded, so nativeAd is already set. Any earlier registration is dropped
     * first, and a fresh NativeAdLayout replaces adLayout. A layout without an icon container
     * throws in addIconMediaView, the catch turns that into null, and onAdLoaded reports
     * INTERNAL_ERROR. A missing cover container is allowed and selects the registration overload
     * without a media view.
     */
    private View buildBannerView() {
        this.nativeAd.unregisterView();
        this.adLayout = new NativeAdLayout(this.context);
        View adView = inflateLayout();
        if (adView == null) {
            return null;
        }
        try {
            TextView titleView = (TextView) adView.findViewById(ViewIds.title);
            TextView bodyView = (TextView) adView.findViewById(ViewIds.body);
            View ctaView = adView.findViewById(ViewIds.action);
            MediaView iconView = addIconMediaView(adView);
            MediaView coverMediaView = addMediaView(adView);
            if (this.coverSizeListener != null) {
                // The listener gets the cover MediaView, which is null when the layout has no
                // cover container, with both sizes given as -1.
                this.coverSizeListener.onCoverSize(coverMediaView, -1, -1);
            }
            ImageView imageView = (ImageView) adView.findViewById(ViewIds.adBadge);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            if (titleView != null) {
                // The title view shows the advertiser name.
                titleView.setText(this.nativeAd.getAdvertiserName());
            }
            if (bodyView != null) {
                bodyView.setText(this.nativeAd.getAdBodyText());
            }
            if (ctaView instanceof TextView) {
                ((TextView) ctaView).setText(this.nativeAd.getAdCallToAction());
            }
            this.adLayout.addView(adView, new FrameLayout.LayoutParams(this.adWidth, this.adHeight));
            // The options view is added after the content, so in this FrameLayout it is drawn
            // above it, with a width of 20 dp.
            AdOptionsView adOptionsView = new AdOptionsView(this.context, this.nativeAd, this.adLayout);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(this.context, 20.0f), -2);
            // Place the ad options in the configured corner, top-end by default
            if (this.adChoicePosition != -1) {
                switch (this.adChoicePosition) {
                    case 0:
                        params.gravity = 8388659;
                        break;
                    case 1:
                        params.gravity = 8388661;
                        break;
                    case 2:
                        params.gravity = 8388693;
                        break;
                    case 3:
                        params.gravity = 8388691;
                        break;
                }
            } else {
                params.gravity = 8388661;
            }
            this.adLayout.addView(adOptionsView, params);
            // Only the call-to-action ends up clickable. The title, body and media views are
            // passed in but not added.
            List<View> clickableViews = collectClickableViews(titleView, bodyView, iconView, coverMediaView, ctaView);
            // Registration includes the cover MediaView only when addMediaView created one.
            if (coverMediaView != null) {
                this.nativeAd.registerViewForInteraction(adView, coverMediaView, iconView, clickableViews);
            } else {
                this.nativeAd.registerViewForInteraction(adView, iconView, clickableViews);
            }
            return this.adLayout;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inflates with no parent, so the XML root's layout attributes are ignored and the size comes
     * from adWidth and adHeight when the view is added. Any throwable gives null.
     */
    @Nullable
    private View inflateLayout() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            return inflater.inflate(this.layoutId, null, false);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Checks run in this order. An empty placement id gives ADAPTER_CONFIGURATION_ERROR, an
     * uninitialised SDK gives INTERNAL_ERROR, and anything thrown while creating or loading gives
     * NETWORK_NO_FILL. Only the successful path leaves nativeAd set and waits for onAdLoaded or
     * onError.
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
                // The ad is created with the application context, while the views built later use
                // the stored context.
                this.nativeAd = new NativeAd(this.context.getApplicationContext(), placementId);
                this.nativeAd.setAdListener(this);
                if (TextUtils.isEmpty(bidPayload)) {
                    this.nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                } else {
                    this.nativeAd.loadAdFromBid(bidPayload, NativeAdBase.MediaCacheFlag.ALL);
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
        if (this.nativeAd != null) {
            this.nativeAd.unregisterView();
            this.nativeAd.destroy();
        }
    }

    /**
     * Requires an iconContainer in the layout. Puts a new MediaView in it, hides the static icon
     * ImageView if one exists, and makes the container visible. Without the container the
     * NullPointerException ends the build.
     */
    private MediaView addIconMediaView(View adView) {
        ImageView imageView = (ImageView) adView.findViewById(ViewIds.icon);
        FrameLayout layout = (FrameLayout) adView.findViewById(ViewIds.iconContainer);
        if (layout == null) {
            throw new NullPointerException("Please define icon MediaView container");
        }
        MediaView mediaView = new MediaView(this.context);
        layout.addView(mediaView, new FrameLayout.LayoutParams(-1, -1, 17));
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        mediaView.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        return mediaView;
    }

    /**
     * facebookLayoutId takes priority over LayoutId, and absent keys keep their current values. A
     * value of the wrong type throws ClassCastException out of loadBanner.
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
            if (extrasMap.containsKey("adChoicePosition")) {
                this.adChoicePosition = ((Integer) extrasMap.get("adChoicePosition")).intValue();
            }
            if (extrasMap.containsKey("coverSizeListener")) {
                this.coverSizeListener = (CoverSizeListener) extrasMap.get("coverSizeListener");
            }
        }
    }

    /**
     * Both branches add only ctaView, so the list holds the call-to-action when it exists and is
     * empty otherwise.
     */
    private List<View> collectClickableViews(TextView titleView, TextView bodyView, MediaView iconView, MediaView coverMediaView, View ctaView) {
        List<View> clickableViews = new ArrayList<>();
        if (coverMediaView != null) {
            if (ctaView != null) {
                clickableViews.add(ctaView);
            }
        } else if (ctaView != null) {
            clickableViews.add(ctaView);
        }
        return clickableViews;
    }

    /**
     * Returns null rather than throwing when the cover container is absent. Unlike the icon path,
     * the container's own visibility is left unchanged.
     */
    private MediaView addMediaView(View adView) {
        ImageView imageView = (ImageView) adView.findViewById(ViewIds.coverImage);
        FrameLayout layout = (FrameLayout) adView.findViewById(ViewIds.coverContainer);
        if (layout == null) {
            return null;
        }
        MediaView mediaView = new MediaView(this.context);
        layout.addView(mediaView, new FrameLayout.LayoutParams(-1, -1, 17));
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        mediaView.setVisibility(View.VISIBLE);
        return mediaView;
    }
}
