/*
 * Serves a MoPub native ad as a banner for the banner custom-event framework. loadBanner reads the
 * layout, size, choice-icon position and cover options from local extras and the ad unit id from
 * server extras. loadNativeAd then starts a MoPubNative request whose renderer binds to that
 * layout. The network callbacks drive the rest: onNativeLoad builds a FrameLayout holding the
 * inflated layout plus a privacy icon, renders and prepares the ad, and hands the container to the
 * banner listener, while onNativeFail reports a failure. Ad clicks are forwarded as banner clicks,
 * and onInvalidate detaches the container and destroys the ad and the requester.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cc.promote.listener.CoverSizeListener;
import com.cc.promote.resources.LayoutIds;
import com.cc.promote.resources.ViewIds;
import com.cc.promote.utils.ScreenUtils;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Views;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.Map;

/**
 * mopub
 * <p>
 * 利用mopub渲染
 */
public class MopubNativeBanner extends CustomEventBanner implements MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener {

    //---------------------------------Setting----------------------------------------//

    /*布局文件ID*/
    public int AD_LAYOUT_ID = LayoutIds.defaultAdLayout;
    /*广告选项按钮位置*/
    public int AD_CHOICE_POSITION = -1;
    /*广告的宽高 matchParent - wrapContent*/
    private int adWidth = -1, adHeight = -1;
    /*广告ID 转发给MopubNative 用于对接*/
    public static final String AD_UNIT_ID_KEY = "adUnitID";
    /*是否加载封面*/
    private boolean loadCover = false;
    /*封面监听器*/
    private CoverSizeListener coverSizeListener;
    //---------------------------------Setting----------------------------------------//
    private Context context;
    /*Mopub原生广告*/
    private MoPubNative moPubNative;
    /*nativeAd*/
    private NativeAd nativeAd;
    /*广告事件监听器*/
    private CustomEventBannerListener bannerListener;
    /* 广告Container */
    private ViewGroup adContainer;

    /**
     * 创建View给CustomEventBanner
     */
    private View createAdView() {
        // Called only from onNativeLoad, after nativeAd is stored. Any exception below is printed
        // and becomes a null return, which onNativeLoad reports as UNSPECIFIED. adContainer is
        // assigned before inflation, so it holds a fresh FrameLayout even when this returns null.
        try {
            //new view
            adContainer = new FrameLayout(context);

            View adView = null;
            try {
                // With a null root and attachToRoot false, this returns the layout's own root
                // view, which is then added to the container at adWidth by adHeight, where -1 is
                // FrameLayout.LayoutParams.MATCH_PARENT.
                adView = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adView == null) {
                return null;
            }

            ImageView choiceView = adView.findViewById(ViewIds.adMarkImage);
            if (null != choiceView) {
                choiceView.setVisibility(View.VISIBLE);
            }
            adContainer.addView(adView, new FrameLayout.LayoutParams(adWidth, adHeight));
            //自定义广告选项按钮
            ImageView privacyImageView = new ImageView(context);
            // This id matches the one passed to privacyInformationIconImageId in loadNativeAd, so
            // a lookup by that id inside the container finds this view.
            privacyImageView.setId(ViewIds.privacyInformationIcon);
            FrameLayout.LayoutParams privacyImageViewLP = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(context, 30), ScreenUtils.dpToPx(context, 30));
            // 其他取值保持默认的gravity
            switch (AD_CHOICE_POSITION) {
                // Example: an adChoicePosition extra of 2 puts the icon at BOTTOM|RIGHT; -1, the
                // field's initial value, gives the same TOP|RIGHT as 1.
                case 0:
                    privacyImageViewLP.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 1:
                    privacyImageViewLP.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 2:
                    privacyImageViewLP.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 3:
                    privacyImageViewLP.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case -1:
                    privacyImageViewLP.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
            }
            // 5 dp of padding on every side leaves 20 dp of the 30 dp square for the icon image.
            int infoIconPadding = ScreenUtils.dpToPx(context, 5);
            privacyImageView.setPadding(infoIconPadding, infoIconPadding, infoIconPadding, infoIconPadding);

            adContainer.addView(privacyImageView, privacyImageViewLP);
            // The renderer gets the container rather than adView, so the binder's ids resolve
            // across both the inflated layout and the privacy icon added above.
            nativeAd.renderAdView(adContainer);
            //加载封面
            if (loadCover) {
                ImageView coverImageView = adView.findViewById(ViewIds.mainImage);
                //设置封面
                if (coverImageView != null) {
                    if (coverSizeListener != null) {
                        // No image size is known here, so the listener gets -1 for both width and
                        // height. It is called only when loadCover is set and the layout has a
                        // main image view.
                        coverSizeListener.onCoverSize(coverImageView, -1, -1);
                    }
                }
            }
            // prepare is given the inflated layout, not the container, so that layout is the view
            // the ad tracks for clicks and impressions.
            nativeAd.prepare(adView);
            return adContainer;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The 50 dp default height is set before parseExtras so that an adHeight extra can override
     * it. parseExtras must finish before loadNativeAd, because the request reads AD_LAYOUT_ID and
     * loadCover. A missing or empty adUnitID ends with ADAPTER_CONFIGURATION_ERROR; anything
     * thrown while creating or starting the request ends with NETWORK_NO_FILL. Success is reported
     * later, from onNativeLoad.
     */
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        //listener
        this.bannerListener = customEventBannerListener;
        //context
        this.context = context;
        //获取默认的高度
        adHeight = ScreenUtils.dpToPx(context, 50F);
        //解析本地配置参数
        parseExtras(localExtras);
        //Mopub广告ID
        final String adMopubId = serverExtras == null ? null : serverExtras.get(AD_UNIT_ID_KEY);
        //检测ID
        if (TextUtils.isEmpty(adMopubId)) {
            bannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        try {
            loadNativeAd(context, adMopubId);
        } catch (Throwable e) {
            e.printStackTrace();
            bannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * The null checks cover an invalidate that arrives before the request was made or before an ad
     * loaded.
     */
    @Override
    protected void onInvalidate() {
        Views.removeFromParent(adContainer);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        //销毁
        if (moPubNative != null) {
            moPubNative.destroy();
        }
    }

    /**
     * MopubNativeEventListener Begin
     */
    @Override
    public void onClick(View view) {
        // Receives clicks from the NativeAd, which onNativeLoad points at this object.
        if (bannerListener != null) {
            bannerListener.onBannerClicked();
        }
    }

    @Override
    public void onImpression(View view) {
        // Not reported as an expansion, which would pause the banner's refresh with no collapse
        // to follow. The listener has no impression call.
    }

    /**
     * MoPubNativeNetworkListener
     */
    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        // Every native error code is logged in full but reported to the banner listener as
        // UNSPECIFIED.
        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_FAILED, "MopubNativeBanner Native ad failed to load with error:" + nativeErrorCode.toString());
        if (bannerListener != null) {
            bannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        // The event listener is set before the view is built, so events on the rendered ad reach
        // onClick and onImpression. The ad is stored because createAdView reads it from the field.
        nativeAd.setMoPubNativeEventListener(this);
        this.nativeAd = nativeAd;
        //加载广告
        final View containerAdView = createAdView();

        if (bannerListener != null) {
            if (containerAdView != null) {
                bannerListener.onBannerLoaded(adContainer);
            } else {
                bannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }
    }

    /**
     * Builds one requester per load and keeps it in moPubNative so onInvalidate can destroy it.
     * The requested assets and the ViewBinder change together: with loadCover both include the
     * main image, and without it neither does. Both binders use AD_LAYOUT_ID, the same layout
     * createAdView inflates.
     */
    private void loadNativeAd(Context context, String adMopubId) {
        //实例化MoPubNative
        moPubNative = new MoPubNative(context, adMopubId, this);
        EnumSet<RequestParameters.NativeAdAsset> assets;
        ViewBinder viewBinder;
        if (loadCover) {
            assets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
            viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID).titleId(ViewIds.title).textId(ViewIds.text).mainImageId(ViewIds.mainImage).callToActionId(ViewIds.callToAction).iconImageId(ViewIds.iconImage).privacyInformationIconImageId(ViewIds.privacyInformationIcon).build();
        } else {
            assets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
            viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID).titleId(ViewIds.title).textId(ViewIds.text).callToActionId(ViewIds.callToAction).iconImageId(ViewIds.iconImage).privacyInformationIconImageId(ViewIds.privacyInformationIcon).build();
        }
        //new MoPubNativeRender
        moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(viewBinder));
        // makeRequest only starts the load; the result arrives later through onNativeLoad or
        // onNativeFail.
        moPubNative.makeRequest(new RequestParameters.Builder().desiredAssets(assets).build());
    }

    /**
     * 解析本地参数
     */
    private void parseExtras(final Map<String, Object> localExtras) {
        // Each cast unboxes the value, so a key holding another type throws ClassCastException and
        // a key mapped to null throws NullPointerException. Either exception escapes loadBanner,
        // which calls this outside its try block. Missing keys leave the defaults in place.
        if (null != localExtras) {
            //布局ID
            if (localExtras.containsKey("mopubLayoutId")) {
                // mopubLayoutId takes precedence; LayoutId is read only when mopubLayoutId is
                // absent.
                AD_LAYOUT_ID = (int) localExtras.get("mopubLayoutId");

            } else if (localExtras.containsKey("LayoutId")) {
                AD_LAYOUT_ID = (int) localExtras.get("LayoutId");

            }
            //宽高
            if (localExtras.containsKey("adWidth")) {
                adWidth = (int) localExtras.get("adWidth");

            }
            if (localExtras.containsKey("adHeight")) {
                adHeight = (int) localExtras.get("adHeight");

            }
            //广告按钮位置
            if (localExtras.containsKey("adChoicePosition")) {
                AD_CHOICE_POSITION = (int) localExtras.get("adChoicePosition");

            }
            //加载封面
            if (localExtras.containsKey("adLoadCover")) {
                loadCover = (boolean) localExtras.get("adLoadCover");

            }
            //Mopub广告ID
            if (localExtras.containsKey("adMopubId")) {
                final String placementId = (String) localExtras.get("adMopubId");

            }
            //封面监听器
            if (localExtras.containsKey("coverSizeListener")) {
                coverSizeListener = (CoverSizeListener) localExtras.get("coverSizeListener");

            }
        }
    }

}
