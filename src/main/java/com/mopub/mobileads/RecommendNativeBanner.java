/*
 * Builds a banner from locally stored recommendation data instead of a network request. loadBanner
 * reads the JSON returned by PackageUtils.getRecommendData, and pickAd draws one entry at random
 * from a static queue that all instances share and that is refilled from that JSON only when
 * empty. createAdView inflates the layout into a FrameLayout and fills the title, description and
 * action text at once. It decodes the icon and, when enabled, the cover on background threads that
 * post their results through mainHandler to the main looper. A click opens the entry's market URL
 * and is reported to the banner listener; onInvalidate detaches the frame and drops the current
 * ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.utils.PackageUtils;
import com.cc.promote.listener.CoverSizeListener;
import com.cc.promote.market.MarketResult;
import com.cc.promote.resources.LayoutIds;
import com.cc.promote.resources.ViewIds;
import com.cc.promote.utils.AppInfoUtils;
import com.cc.promote.utils.BitmapUtils;
import com.cc.promote.utils.ScreenUtils;
import com.mopub.common.util.Views;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * dsp
 * <p>
 * 取推荐广告json，自行渲染成Banner
 */
public class RecommendNativeBanner extends CustomEventBanner {

    //---------------------------------Setting----------------------------------------//

    /*布局文件ID*/
    public int AD_LAYOUT_ID = LayoutIds.defaultAdLayout;
    /*广告的宽高 matchParent - wrapContent*/
    private int adWidth = -1, adHeight = -1;
    //---------------------------------Setting----------------------------------------//
    private static ArrayList<MarketResult> adQueue = new ArrayList<>();
    private Context context;
    /*广告事件监听器*/
    private CustomEventBannerListener bannerListener;
    /*当前广告*/
    private MarketResult currentAd;
    /* 广告容器 */
    private FrameLayout adFrame;
    /*封面监听器*/
    private CoverSizeListener coverListener;
    /*是否加载封面*/
    private boolean loadCover;
    /*主线程*/
    private Handler mainHandler;

    /**
     * The 50 dp default height is set before parseExtras so that an adHeight extra can replace it.
     * An empty or missing recommendation string fails with ADAPTER_CONFIGURATION_ERROR before any
     * handler exists. Otherwise the main-looper handler must be created before showAd, because the
     * image threads started in createAdView post through it.
     */
    @Override
    protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        //listener
        this.bannerListener = customEventBannerListener;
        //context
        this.context = context;
        //获取默认的高度
        adHeight = ScreenUtils.dpToPx(context, 50F);
        //解析本地配置参数
        parseExtras(localExtras);
        //是否有广告
        String dspAdData = PackageUtils.getRecommendData(context);
        if (TextUtils.isEmpty(dspAdData)) {
            bannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        if (context != null) {
            mainHandler = new Handler(context.getMainLooper());
        }
        //展示广告
        showAd(dspAdData);
    }

    /**
     * Runs synchronously. It reports NETWORK_NO_FILL when pickAd yields nothing, INTERNAL_ERROR
     * when the view cannot be built, and otherwise onBannerLoaded with the frame. The icon and
     * cover may still be decoding when the listener hears the banner loaded.
     */
    private void showAd(String dspAdData) {
        //选择广告
        currentAd = pickAd(dspAdData);
        if (currentAd == null) {
            bannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }
        //加载广告
        final View containerAdView = createAdView();

        if (containerAdView != null) {
            if (bannerListener != null) {
                bannerListener.onBannerLoaded(containerAdView);
            }
        } else {
            if (bannerListener != null) {
                bannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // Only the view and the current ad are released. The static queue keeps its remaining
        // entries for later loads, and image threads already started are left running.
        if (adFrame != null) {
            Views.removeFromParent(adFrame);
            adFrame = null;
        }
        currentAd = null;
    }

    /**
     * 创建View给CustomEventBanner
     */
    private View createAdView() {
        // adFrame is replaced on each call. Both an inflation failure and an exception while
        // filling the views return null, which showAd reports as INTERNAL_ERROR.
        adFrame = new FrameLayout(context);
        View adView = null;
        try {
            adView = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adView == null) {
            return null;
        } else {
            try {
                //view set content
                TextView titleTextView = adView.findViewById(ViewIds.title);
                TextView descTextView = adView.findViewById(ViewIds.text);
                View callToActionView = adView.findViewById(ViewIds.callToAction);
                final ImageView iconView = adView.findViewById(ViewIds.iconImage);
                final ImageView coverView = adView.findViewById(ViewIds.mainImage);

                //title - des - action
                if (titleTextView != null) {
                    // An empty name or description hides its view with GONE, so it takes no space.
                    // The name goes through Html.fromHtml, so markup in app_name is rendered,
                    // while the description is set as plain text.
                    if (TextUtils.isEmpty(currentAd.appName)) {
                        titleTextView.setVisibility(View.GONE);
                    } else {
                        titleTextView.setText(Html.fromHtml(currentAd.appName));
                    }
                }
                if (descTextView != null) {
                    if (TextUtils.isEmpty(currentAd.appDescription)) {
                        descTextView.setVisibility(View.GONE);
                    } else {
                        descTextView.setText(currentAd.appDescription);
                    }
                }
                if (callToActionView != null) {
                    // Action text is set only when the call-to-action view is a TextView; other
                    // view types keep their layout content.
                    if (callToActionView instanceof TextView) {
                        ((TextView) callToActionView).setText(currentAd.action);
                    }
                }
                //icon
                if (iconView != null) {
                    // The icon is decoded off the main thread from the local file path in
                    // app_icon. If no file exists there, nothing is posted and the view keeps what
                    // the layout gave it. The result is applied through mainHandler because views
                    // may only be changed on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final File iconFile = new File(currentAd.appIcon);
                                if (iconFile.exists()) {
                                    final Bitmap bitmap = BitmapFactory.decodeFile(currentAd.appIcon);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (iconView == null) {
                                                return;
                                            }
                                            try {
                                                // A null or recycled bitmap hides the icon with
                                                // GONE; a usable one is set and made visible.
                                                if (bitmap != null && !bitmap.isRecycled()) {
                                                    if (iconView != null) {
                                                        iconView.setImageBitmap(bitmap);
                                                    }
                                                    if (iconView.getVisibility() != View.VISIBLE) {
                                                        iconView.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    iconView.setVisibility(View.GONE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                //cover
                if (coverView != null && loadCover) {
                    // Runs only when the adLoadCover extra was true. The cover is decoded with the
                    // screen width as both bounds and in RGB_565, which takes 2 bytes per pixel
                    // instead of the 4 of ARGB_8888. For example, a 1080 by 1080 bitmap needs
                    // about 2.3 MB rather than 4.7 MB.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final File coverFile = new File(currentAd.appCover);
                                if (coverFile.exists()) {
                                    final Bitmap bitmap = BitmapUtils.decodeSampledBitmap(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().widthPixels, currentAd.appCover, Bitmap.Config.RGB_565);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (coverView == null) {
                                                return;
                                            }
                                            try {
                                                if (bitmap != null && !bitmap.isRecycled()) {
                                                    if (coverView != null) {
                                                        if (coverListener != null) {
                                                            // The listener receives the decoded bitmap's actual
                                                            // width and height before the bitmap is set on the
                                                            // view.
                                                            coverListener.onCoverSize(coverView, bitmap.getWidth(), bitmap.getHeight());
                                                        }
                                                        coverView.setImageBitmap(bitmap);
                                                    }
                                                    if (coverView.getVisibility() != View.VISIBLE) {
                                                        coverView.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    // Unlike the icon, a failed cover uses INVISIBLE, so
                                                    // the view keeps its space in the layout.
                                                    coverView.setVisibility(View.INVISIBLE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                //add adview to container
                adFrame.addView(adView, new FrameLayout.LayoutParams(adWidth, adHeight));
                // The whole inflated layout is the click target. It was just added to adFrame at
                // adWidth by adHeight, where -1 means MATCH_PARENT.
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (currentAd != null) {
                            // 优先用Google Play打开，失败则交给系统处理
                            try {
                                // The first attempt pins the intent to the com.android.vending
                                // package. If no activity can handle it, startActivity throws and
                                // the catch retries the same URL without a package, so any
                                // matching app may open it. FLAG_ACTIVITY_NEW_TASK is needed
                                // because context need not be an Activity.
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentAd.marketUrl));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.android.vending");
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentAd.marketUrl));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    context.startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // The click is reported whether or not either start succeeded.
                            if (bannerListener != null) {
                                bannerListener.onBannerClicked();
                            }
                        }
                    }
                });

                return adFrame;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * 随机选取一个广告
     */
    private MarketResult pickAd(String dspAdData) {
        // Entries are parsed only when the static queue is empty, so one JSON string feeds several
        // loads. An entry is skipped if its package is installed, or if it is not installed but
        // PackageUtils.hasPackageFlag with flag 1 returns true. Entries with an empty app_cover
        // are also dropped. A JSONException stops parsing but keeps the entries already queued.
        if (adQueue.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(dspAdData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    final String packageName = jsonObject.optString("package", "");
                    if (!AppInfoUtils.getInstance().isInstalled(context, packageName)) {
                        boolean isDownloaded = PackageUtils.hasPackageFlag(context, packageName, 1);
                        if (isDownloaded) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    MarketResult currentAd = new MarketResult();
                    currentAd.packageName = packageName;
                    currentAd.marketUrl = jsonObject.optString("market_url", "");
                    currentAd.appName = jsonObject.optString("app_name", "");
                    currentAd.appDescription = jsonObject.optString("app_des", "");
                    currentAd.appIcon = jsonObject.optString("app_icon", "");
                    currentAd.action = jsonObject.optString("action", "");
                    currentAd.appCover = jsonObject.optString("app_cover", "");
                    //仅添加带有封面图片的广告
                    if (!currentAd.appCover.equals("")) {
                        //add to queue
                        adQueue.add(currentAd);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A random index from 0 to size minus 1 is chosen and that entry is removed, so no entry
        // repeats until the queue is drained. Example: with three queued entries, nextInt(3) picks
        // one and two remain; the JSON is parsed again only after the third pick. With an empty
        // queue, the currentAd field is returned unchanged, which is null on a new instance or
        // after onInvalidate.
        if (adQueue.size() > 0) {
            currentAd = adQueue.get(new Random().nextInt(adQueue.size()));
            adQueue.remove(currentAd);
        }
        return currentAd;
    }

    /**
     * 解析本地参数
     */
    private void parseExtras(final Map<String, Object> localExtras) {
        // Each cast unboxes the value, so a key of the wrong type or mapped to null throws out of
        // loadBanner, which does not catch it. Only LayoutId sets the layout here, and no
        // choice-icon position is read.
        if (null != localExtras) {
            //布局ID
            if (localExtras.containsKey("LayoutId")) {
                AD_LAYOUT_ID = (int) localExtras.get("LayoutId");
            }
            //宽高
            if (localExtras.containsKey("adWidth")) {
                adWidth = (int) localExtras.get("adWidth");

            }
            if (localExtras.containsKey("adHeight")) {
                adHeight = (int) localExtras.get("adHeight");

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
                coverListener = (CoverSizeListener) localExtras.get("coverSizeListener");

            }
        }
    }
}
