/*
 * Adapts an AdMob unified native ad into a MoPub custom banner. loadBanner stores the context and
 * listener, reads layout and size options from the local extras, and starts an AdLoader for the
 * server-supplied ad unit. When an ad arrives, the loaded callback calls buildNativeAdView, which
 * inflates the chosen layout, fills it from the ad, wraps it in a UnifiedNativeAdView inside a
 * plain FrameLayout and hands the result to the listener. The asynchronous callbacks read fields
 * that loadBanner and applyExtras write, so loadBanner must run first. onInvalidate detaches and
 * destroys the ad view made by the last build.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.utils.PackageUtils;
import com.cc.promote.listener.CoverSizeListener;
import com.cc.promote.resources.LayoutIds;
import com.cc.promote.resources.ViewIds;
import com.cc.promote.utils.LayoutUtils;
import com.cc.promote.utils.ScreenUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.util.Views;

import java.util.Map;

public class AdmobNativeBanner extends CustomEventBanner {
    /**
     * Layout resource inflated for each ad. The admobLayoutId extra replaces it, or LayoutId when
     * admobLayoutId is absent.
     */
    private int layoutId = LayoutIds.nativeBanner;
    private CoverSizeListener coverSizeListener;
    /**
     * Requested AdChoices placement. loadAdmobAd passes only 0 or 1 to the SDK and turns any other
     * value into 1.
     */
    private int adChoicePosition = 1;
    private int adWidth = -1;
    /**
     * Height used for both the content and wrapper layout params. loadBanner replaces this default
     * with 50 dp in pixels before extras can override it again.
     */
    private int adHeight = -2;
    /**
     * When true, buildNativeAdView adds a MediaView to the cover container, and the layout must
     * then define that container.
     */
    private boolean adLoadCover = false;
    /**
     * Replaced by every buildNativeAdView call and released in onInvalidate, so it only holds the
     * view from the most recent build.
     */
    private UnifiedNativeAdView nativeAdView;
    private CustomEventBanner.CustomEventBannerListener bannerListener;
    private Context context;

    /**
     * Detaches the last built ad view from its parent and destroys it. Does nothing if no ad has
     * been built yet.
     */
    @Override
    protected void onInvalidate() {
        if (this.nativeAdView != null) {
            Views.removeFromParent(this.nativeAdView);
            this.nativeAdView.destroy();
        }
    }

    /**
     * Each failure path reports once through the listener. API level 18 and anything thrown while
     * loading give NETWORK_NO_FILL, and a missing or empty adUnitID gives
     * ADAPTER_CONFIGURATION_ERROR.
     */
    @Override
    protected void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.context = context;
        this.bannerListener = customEventBannerListener;
        // On API level 18 the request fails at once, before any extras are read.
        if (Build.VERSION.SDK_INT == 18) {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }
        // The default height is set before applyExtras so that an adHeight extra can still
        // override it.
        this.adHeight = ScreenUtils.dpToPx(context, 50.0f);
        applyExtras(localExtras);
        // A null serverExtras map is handled the same way as a missing ad unit id.
        String adUnitId = serverExtras == null ? null : serverExtras.get("adUnitID");
        if (TextUtils.isEmpty(adUnitId)) {
            this.bannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        // Anything thrown while building or starting the loader, errors included, becomes a
        // NETWORK_NO_FILL failure instead of propagating to the caller.
        try {
            loadAdmobAd(context, adUnitId);
        } catch (Throwable e) {
            e.printStackTrace();
            this.bannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * Copies recognised keys from the local extras into fields, and absent keys keep their earlier
     * values. This call sits before the try block in loadBanner, so a value of the wrong type
     * throws ClassCastException out of loadBanner.
     */
    private void applyExtras(Map<String, Object> extrasMap) {
        if (extrasMap != null) {
            // admobLayoutId takes priority over the shared LayoutId key when both are present.
            if (extrasMap.containsKey("admobLayoutId")) {
                this.layoutId = ((Integer) extrasMap.get("admobLayoutId")).intValue();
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
            if (extrasMap.containsKey("adLoadCover")) {
                this.adLoadCover = ((Boolean) extrasMap.get("adLoadCover")).booleanValue();
            }
            if (extrasMap.containsKey("coverSizeListener")) {
                this.coverSizeListener = (CoverSizeListener) extrasMap.get("coverSizeListener");
            }
        }
    }

    /**
     * Configures one AdLoader for unified native ads and starts a single request. Results arrive
     * later through the two listeners registered here, not through a return value.
     */
    private void loadAdmobAd(Context context, String unitId) {
        // Only positions 0 and 1 are accepted; anything else falls back to 1
        int adChoice = (this.adChoicePosition == 0 || this.adChoicePosition == 1) ? this.adChoicePosition : 1;
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, unitId);
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd admobNativeAd) {
                // A null view means inflation or binding failed, and this is reported as
                // INTERNAL_ERROR.
                View adView = AdmobNativeBanner.this.buildNativeAdView(admobNativeAd);
                if (adView != null) {
                    AdmobNativeBanner.this.bannerListener.onBannerLoaded(adView);
                } else {
                    AdmobNativeBanner.this.bannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                }
            }
        });
        // Load failures of every error code collapse to NETWORK_NO_FILL. Leaving the application
        // is forwarded to the banner listener.
        adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdmobNativeBanner.this.bannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AdmobNativeBanner.this.bannerListener.onLeaveApplication();
            }
        });
        // Image assets come back as drawables rather than URLs, only one image is requested, and
        // video starts muted.
        NativeAdOptions.Builder builder = new NativeAdOptions.Builder();
        builder.setReturnUrlsForImageAssets(false);
        builder.setRequestMultipleImages(false);
        builder.setAdChoicesPlacement(adChoice);
        VideoOptions.Builder videoOption = new VideoOptions.Builder();
        videoOption.setStartMuted(true);
        builder.setVideoOptions(videoOption.build());
        builder.setMediaAspectRatio(2);
        adLoaderBuilder.withNativeAdOptions(builder.build());
        AdLoader adLoader = adLoaderBuilder.build();
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Ask for non-personalized ads when consent was refused
        if (PackageUtils.getConsentStatus(context) == ConsentStatus.EXPLICIT_NO) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        adLoader.loadAd(adRequestBuilder.build());
    }

    /**
     * Returns the wrapper FrameLayout on success, or null when the layout cannot be inflated or
     * any binding step throws. Every view looked up by id is optional except the cover container
     * when adLoadCover is set. For example, a layout without coverContainer and adLoadCover true
     * throws at the check, the catch returns null, and the caller reports INTERNAL_ERROR.
     */
    private View buildNativeAdView(UnifiedNativeAd admobNativeAd) {
        // A new ad view is created on each call and replaces the field.
        this.nativeAdView = new UnifiedNativeAdView(this.context);
        View adView = null;
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this.context.getApplicationContext());
            // Inflating against nativeAdView without attaching lets the layout's root params
            // resolve. The view is then added explicitly below with the configured size.
            adView = layoutInflater.inflate(this.layoutId, this.nativeAdView, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adView == null) {
            return null;
        }
        TextView titleView = (TextView) adView.findViewById(ViewIds.title);
        TextView bodyView = (TextView) adView.findViewById(ViewIds.body);
        View ctaView = adView.findViewById(ViewIds.action);
        ImageView iconView = (ImageView) adView.findViewById(ViewIds.icon);
        ImageView choiceView = (ImageView) adView.findViewById(ViewIds.coverImage);
        ImageView imageView = (ImageView) adView.findViewById(ViewIds.adBadge);
        FrameLayout mediaLayout = (FrameLayout) adView.findViewById(ViewIds.coverContainer);
        FrameLayout coverLayout = (FrameLayout) adView.findViewById(ViewIds.coverFrame);
        try {
            if (titleView != null) {
                titleView.setText(admobNativeAd.getHeadline());
            }
            if (bodyView != null) {
                bodyView.setText(admobNativeAd.getBody());
            }
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            // The call-to-action view may be any View. Its text is set only when it is a TextView,
            // but it is registered as the call-to-action view either way.
            if (ctaView != null && (ctaView instanceof TextView)) {
                ((TextView) ctaView).setText(admobNativeAd.getCallToAction());
            }
            if (iconView != null) {
                // The icon's visibility is switched depending on whether the ad supplies an icon
                // image.
                NativeAd.Image icon = admobNativeAd.getIcon();
                if (icon != null) {
                    iconView.setImageDrawable(icon.getDrawable());
                    LayoutUtils.setVisibility(iconView, 0);
                } else {
                    LayoutUtils.setVisibility(iconView, 8);
                }
            }
            // The view found under the coverImage id is hidden whether or not a cover is loaded.
            LayoutUtils.setVisibility(choiceView, 8);
            if (this.adLoadCover) {
                if (mediaLayout == null) {
                    throw new NullPointerException("Please define MediaView container");
                }
                MediaView mediaView = new MediaView(this.context);
                mediaLayout.addView(mediaView, new FrameLayout.LayoutParams(-1, -2, 17));
                // Image children that the MediaView adds later get adjusted view bounds, so they
                // keep their aspect ratio when scaled.
                mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ((ImageView) child).setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
                // The MediaView is registered with the ad view before its content is set.
                this.nativeAdView.setMediaView(mediaView);
                mediaView.setMediaContent(admobNativeAd.getMediaContent());
                // The listener receives the cover frame, which is null if the layout lacks it,
                // with both sizes given as -1.
                if (this.coverSizeListener != null) {
                    this.coverSizeListener.onCoverSize(coverLayout, -1, -1);
                }
            }
            if (titleView != null) {
                this.nativeAdView.setHeadlineView(titleView);
            }
            if (bodyView != null) {
                this.nativeAdView.setBodyView(bodyView);
            }
            if (iconView != null) {
                this.nativeAdView.setIconView(iconView);
            }
            // The ad is attached after the headline, body and icon views are registered, and the
            // call-to-action view is registered right after.
            this.nativeAdView.setNativeAd(admobNativeAd);
            this.nativeAdView.setCallToActionView(ctaView);
            // The content inside the ad view and the ad view inside the wrapper use the same
            // adWidth and adHeight.
            FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(this.adWidth, this.adHeight);
            this.nativeAdView.addView(adView, contentLayoutParams);
            FrameLayout frameLayout = new FrameLayout(this.context);
            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(this.adWidth, this.adHeight);
            frameLayout.addView(this.nativeAdView, adLayoutParams);
            return frameLayout;
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }
}
