/*
 * Overlays a full-screen promotional layer on an activity, with particle effects, a MoPub banner
 * in a top or bottom slot, and close and refresh buttons. attach inflates the layout, starts the
 * effects and a timeout, and requests an ad. onBannerLoaded leads to showAd and, on the first load
 * only, a slide-in whose end reveals the content and pops in the buttons. Refresh hides the
 * button, moves the content away, destroys the ad and builds a new one that returns through the
 * same load callback. A handler carries the timeout (message 1), which ends the view unless an ad
 * is placed first, and the particle start (message 2).
 */
package com.cc.promote;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cc.promote.anim.AdAnimations;
import com.cc.promote.effects.ParticlesView;
import com.cc.promote.effects.RibbleAnimator;
import com.cc.promote.effects.RibbleBitmapsFactory;
import com.cc.promote.effects.renderer.BackRibbleRenderer;
import com.cc.promote.effects.renderer.FrontRibbleRenderer;
import com.cc.promote.listener.CoverSizeListener;
import com.cc.promote.prefs.PromotePrefs;
import com.cc.promote.utils.LayoutParamsUtils;
import com.cc.promote.utils.ScreenUtils;
import com.mopub.common.util.Views;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * 嵌入式推广广告Banner
 */
public class PromoteAdView {

    /**
     * Callbacks to the host: onFinish when the timeout elapses before an ad is placed, onClose
     * from the close button or, when prefs allow, a tap on the particles, and onRefresh after the
     * refresh button is tapped.
     */
    public interface PromoteListener {
        void onFinish();

        void onClose();

        void onRefresh();
    }

    /**
     * Supplies the particle animators, where null or an empty list selects the default pair, and
     * the delay in milliseconds before the timeout message fires.
     */
    public interface EffectProvider {
        List<RibbleAnimator> getEffects();
        int getDelay();
    }


    private String adUnitId;
    /**
     * Caller extras, merged last into the ad's local extras so they override the defaults set in
     * createAdView for the same keys.
     */
    private Map<String, Object> extras;

    private Activity activity;
    private PromoteListener listener;

    private FrameLayout rootLayout;
    private ParticlesView particlesView;

    private LinearLayout contentLayout;
    private FrameLayout adContainer;
    /**
     * The two slots for the banner; showInTopLayout and showInBottomLayout empty the other one, so
     * at most one holds adView.
     */
    private RelativeLayout topAdLayout;
    private RelativeLayout bottomAdLayout;
    private ImageView refreshButton;
    private ImageView closeButton;

    private MoPubView adView;
    /**
     * Cleared when a view is created and on load failure, set by onBannerLoaded; showAd does
     * nothing while it is false.
     */
    private boolean adLoaded;
    private EffectProvider provider;

    /**
     * Only stores settings; the activity and all views are bound later by attach.
     */
    public PromoteAdView(String adId, Map<String, Object> localExtras, EffectProvider provider) {
        this.provider = provider;
        adUnitId = adId;
        extras = localExtras;
    }

    /**
     * Called on a background thread from startEffects. The default pair shares one Paint, one
     * bitmaps factory and full-screen bounds, with the back renderer added before the front one.
     */
    @SuppressWarnings("unchecked")
    private List<RibbleAnimator> createEffects() {
        List<RibbleAnimator> effects = provider.getEffects();
        if (effects == null) {
            effects = new ArrayList<>();
        }
        // Fall back to the default ribble effects when the provider supplies none.
        if (effects.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect bounds = new Rect(0, 0, ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity));

            RibbleBitmapsFactory bitmapsFactory = new RibbleBitmapsFactory(activity);
            BackRibbleRenderer renderer1 = new BackRibbleRenderer(activity, bitmapsFactory);
            RibbleAnimator ribbleAnimator1 = new RibbleAnimator(renderer1, bounds, paint);
            ribbleAnimator1.setRepeatCount(-1);
            ribbleAnimator1.setRepeatMode(RibbleAnimator.RESTART);

            effects.add(ribbleAnimator1);

            FrontRibbleRenderer renderer2 = new FrontRibbleRenderer(activity, bitmapsFactory);
            RibbleAnimator ribbleAnimator2 = new RibbleAnimator(renderer2, bounds, paint);
            ribbleAnimator2.setRepeatCount(-1);
            ribbleAnimator2.setRepeatMode(RibbleAnimator.RESTART);

            effects.add(ribbleAnimator2);
        }
        return effects;
    }

    /**
     * Shrinks and fades the refresh button over 200 ms, then hides it and starts
     * hideContentAnimated, so a refresh always passes through the content exit animation first.
     */
    private void hideRefreshButton() {
        if (refreshButton == null) {
            return;
        }

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(refreshButton, View.SCALE_X, 1f, 0.1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(refreshButton, View.SCALE_Y, 1f, 0.1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(refreshButton, View.ALPHA, 1f, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.setDuration(200);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (refreshButton != null) {
                    refreshButton.setVisibility(View.GONE);
                }
                hideContentAnimated();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * True once a banner exists and has loaded; a newly created view is not ready until
     * onBannerLoaded runs.
     */
    private boolean isAdReady() {
        return adView != null && adLoaded;
    }

    /**
     * Tells layouts apart by whether the banner contains a view with id content_ad_view; showAd
     * places such banners in the bottom slot and others in the top slot.
     */
    private boolean hasAdView() {
        return adView != null && adView.findViewById(R.id.content_ad_view) != null;
    }

    /**
     * Slides the content down while fading it out over 300 ms, then resets it and swaps in a fresh
     * ad.
     */
    private void hideContentAnimated() {
        if (contentLayout == null) {
            return;
        }
        int[] location = new int[2];
        contentLayout.getLocationInWindow(location);
        // Distance from the content's top in the window to the screen bottom; e.g. a 1920 px
        // screen with the content at y 600 gives 1320 px, moving its top edge to the bottom of the
        // screen.
        float targetY = ScreenUtils.getScreenHeight(activity) - location[1];
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(contentLayout, View.ALPHA, 1f, 0f);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(contentLayout, View.TRANSLATION_Y, 0, targetY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeAnimator, translateAnimator);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.GONE);
                    // Restoring alpha and translation lets the next showInTopLayout or
                    // showInBottomLayout display the content in its normal position.
                    contentLayout.setAlpha(1);
                    contentLayout.setTranslationX(0);
                    contentLayout.setTranslationY(0);
                }
                // The new view starts unloaded, so showAd returns at once here and placement
                // happens later through onBannerLoaded.
                destroyAd();
                loadAdIfNeeded(activity);
                showAd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.start();
    }

    /**
     * Detaches and tears down the banner and nulls the field, which lets loadAdIfNeeded create a
     * new one; the listener is unhooked first so this object no longer receives its callbacks.
     */
    private void destroyAd() {
        Views.removeFromParent(adView);
        if (adView != null) {
            adView.setBannerAdListener(null);
            adView.setAutorefreshEnabled(false);
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Bound to the looper of the thread that constructs this object; message 1 is the timeout from
     * startEffects, and message 2 starts the particles once the background thread has set the
     * animators.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    onTimeout();
                    break;
                case 2:
                    startParticles();
                    break;
            }
        }

    };

    /**
     * The timeout is cancelled and auto-refresh enabled only when placement succeeds, so a missing
     * container still lets the timeout end the view.
     */
    private void showAd() {
        if (!isAdReady()) {
            return;
        }
        if (hasAdView()) {
            if (showInBottomLayout()) {
                handler.removeMessages(1);
                adView.setAutorefreshEnabled(true);
            }
        } else {
            if (showInTopLayout()) {
                handler.removeMessages(1);
                adView.setAutorefreshEnabled(true);
            }
        }
    }

    /**
     * Runs when the slide-in ends: reveals the banner and the cover, each only if visible, then
     * shows the refresh button if prefs enable it, and the close button.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            View bannerView = adContainer.findViewById(R.id.content_ad_view);
            View coverView = adContainer.findViewById(R.id.root_card_layout);
            if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
                AdAnimations.revealContent(bannerView);
            }
            if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
                AdAnimations.revealContent(coverView);
            }

            if (PromotePrefs.isRefreshEnabled(activity)) {
                showRefreshButton();
            }
            showCloseButton();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    /**
     * The click only notifies onClose; unlike the particle tap it does not call release, so
     * cleanup is left to the host.
     */
    private void showCloseButton() {
        if (closeButton == null) {
            return;
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        closeButton.setVisibility(View.VISIBLE);
        AdAnimations.popIn(closeButton);
    }

    /**
     * Moves the banner into the top slot after emptying the bottom one; returns false without
     * changes if the container or top slot is missing.
     */
    private boolean showInTopLayout() {
        if (adContainer == null) {
            return false;
        }
        if (topAdLayout == null) {
            return false;
        }
        if (bottomAdLayout != null) {
            bottomAdLayout.setVisibility(View.GONE);
            bottomAdLayout.removeAllViews();
        }
        // A View may have only one parent, so it is detached from its current slot before addView.
        ViewGroup viewParent = (ViewGroup) adView.getParent();
        if (viewParent != null) {
            viewParent.removeView(adView);
        }
        topAdLayout.removeAllViews();
        topAdLayout.addView(adView);
        topAdLayout.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Unlike the top variant, the other slot is cleared before this slot is checked, so a missing
     * bottom slot still leaves the top one emptied.
     */
    private boolean showInBottomLayout() {
        if (adContainer == null) {
            return false;
        }
        if (topAdLayout != null) {
            topAdLayout.setVisibility(View.GONE);
            topAdLayout.removeAllViews();
        }
        if (bottomAdLayout == null) {
            return false;
        }
        ViewGroup viewParent = (ViewGroup) adView.getParent();
        if (viewParent != null) {
            viewParent.removeView(adView);
        }
        bottomAdLayout.removeAllViews();
        bottomAdLayout.addView(adView);
        bottomAdLayout.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Waits for a layout pass in which the container has a nonzero size, since the animations need
     * measured dimensions; then prepares the visible banner, or failing that the cover, and slides
     * the container in.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View bannerView = adContainer.findViewById(R.id.content_ad_view);
            View coverView = adContainer.findViewById(R.id.root_card_layout);
            if (adContainer.getMeasuredWidth() > 0 && adContainer.getMeasuredHeight() > 0) {
                if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
                    AdAnimations.prepareContent(bannerView);
                } else if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
                    AdAnimations.prepareContent(coverView);
                }
                AdAnimations.slideIn(rootLayout, adContainer, animatorListener);
                // removeOnGlobalLayoutListener exists only from API 16; older versions use the
                // deprecated name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    adContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Nulling the field marks the slide-in as done, so loads after a refresh skip it
                // and only bring back the refresh button.
                layoutListener = null;
            }
        }
    };

    /**
     * Pops the refresh button in over 200 ms, scaling 0.1 to 0.75 to 1 while fading in.
     */
    private void showRefreshButton() {
        if (refreshButton == null) {
            return;
        }
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the exit and reload chain; the host is notified at once, before the new
                // ad arrives.
                hideRefreshButton();
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        refreshButton.setVisibility(View.VISIBLE);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(refreshButton, View.SCALE_X, 0.1f, 0.75f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(refreshButton, View.SCALE_Y, 0.1f, 0.75f, 1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(refreshButton, View.ALPHA, 0f, 1f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    private void startParticles() {
        if (particlesView != null) {
            particlesView.start();
        }
    }

    /**
     * Builds the animators off the calling thread, then sends message 2 so the particles start on
     * the handler's thread.
     */
    private void startEffects() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                particlesView.setAnimators(createEffects());
                handler.sendEmptyMessage(2);
            }
        }).start();

        // A tap on the particle layer closes the view only when prefs allow it, notifying onClose
        // and releasing at once.
        if (PromotePrefs.isTouchToCloseEnabled(activity)) {
            particlesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClose();
                    }
                    release();
                }
            });
        }

        // If no ad is placed within provider.getDelay() milliseconds, onTimeout ends the view.
        handler.sendEmptyMessageDelayed(1, provider.getDelay());
    }

    /**
     * onFinish is reported before release, so the listener runs while the banner still exists.
     */
    private void onTimeout() {
        if (listener != null) {
            listener.onFinish();
        }
        release();
    }

    public void setListener(PromoteListener l) {
        listener = l;
    }

    /**
     * Does nothing while the inflated root is still attached to a parent; otherwise a new root is
     * inflated and added. Inflation uses an activity stored by an earlier call if there is one.
     */
    public void attach(Activity targetActivity, FrameLayout parent) {
        if (rootLayout != null && rootLayout.getParent() != null) {
            return;
        }
        if (activity == null) {
            activity = targetActivity;
        }
        rootLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.promote_ad_view, null, false);
        closeButton = rootLayout.findViewById(R.id.close_button);
        refreshButton = rootLayout.findViewById(R.id.refresh_button);
        particlesView = rootLayout.findViewById(R.id.particles);
        contentLayout = rootLayout.findViewById(R.id.container_layout);

        adContainer = rootLayout.findViewById(R.id.ad_container);
        topAdLayout = adContainer.findViewById(R.id.top_ad_layout);
        bottomAdLayout = adContainer.findViewById(R.id.bottom_ad_layout);
        parent.addView(rootLayout, LayoutParamsUtils.create(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The timeout starts before the ad request, and showAd only acts if a banner has already
        // loaded.
        startEffects();
        loadAdIfNeeded(targetActivity);
        showAd();
    }

    /**
     * Any Throwable from construction is printed and yields null, leaving adView null so a later
     * loadAdIfNeeded can try again.
     */
    private MoPubView createAdViewSafely(Context context, String adId) {
        MoPubView mopubView = null;
        try {
            mopubView = createAdView(context, adId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mopubView;
    }

    /**
     * Stops the particles, destroys the banner and drops both pending messages so a queued timeout
     * or particle start cannot run afterwards. The root layout stays in its parent.
     */
    public void release() {
        if (particlesView != null) {
            particlesView.stop();
        }
        destroyAd();
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    /**
     * Synchronized and skipped while a banner exists, so at most one MoPubView is held at a time;
     * the activity passed here replaces the stored one.
     */
    private synchronized void loadAdIfNeeded(Activity act) {
        if (act == null) {
            return;
        }
        if (adView != null) {
            return;
        }
        activity = act;
        adView = createAdViewSafely(activity, adUnitId);
    }

    private MoPubView createAdView(Context context, String mAdId) {

        MoPubView mopubView = new MoPubView(context);

        adLoaded = false;

        mopubView.setAdUnitId(mAdId);

        Map<String, Object> customExtras = new HashMap<>();

        // Width is the screen width less twice dpToPx(context, 16), capped by
        // promote_ad_max_width, and height is 8/9 of it. E.g. if dpToPx gives 48, a 1080 px screen
        // yields 984 px and, below the cap, height 984 * 8 / 9 = 874 after integer division.
        int deviceWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 16) * 2;
        int targetWidth = Math.min(deviceWidth, context.getResources().getDimensionPixelSize(R.dimen.promote_ad_max_width));
        int targetHeight = targetWidth * 8 / 9;

        customExtras.put("adWidth", ViewGroup.LayoutParams.MATCH_PARENT);
        customExtras.put("adHeight", ViewGroup.LayoutParams.WRAP_CONTENT);
        customExtras.put("LayoutId", R.layout.promote_native_ad);
        customExtras.put("adLoadCover", true);
        customExtras.put("adMopubId", mAdId);

        customExtras.put("expressWidth", targetWidth);
        customExtras.put("expressHeight", targetHeight);
        customExtras.put("adChoicePosition", 2);

        // The cover is sized to the target width at a 1200:627 ratio, ignoring the reported ad
        // size; a 984 px width gives 984 * 627 / 1200 = 514 px.
        customExtras.put("coverSizeListener", new CoverSizeListener() {
            @Override
            public void onCoverSize(View coverView, int adWidth, int adHeight) {
                coverView.getLayoutParams().width = targetWidth;
                coverView.getLayoutParams().height = targetWidth * 627 / 1200;
            }
        });

        // Applied after the defaults, so caller extras with the same keys win.
        if (extras != null) {
            customExtras.putAll(extras);
        }

        mopubView.setLocalExtras(customExtras);

        mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            // Counts deferred child checks; reset on every load, so each load gets at most three.
            private int retryCount = 0;

            @Override
            public void onBannerLoaded(MoPubView banner) {
                adLoaded = true;
                retryCount = 0;

                verifyBannerChildren();

                // The first load arms the slide-in listener; later loads only bring the refresh
                // button back, while placement itself comes from verifyBannerChildren.
                if (layoutListener != null) {
                    adContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                } else if (PromotePrefs.isRefreshEnabled(activity)) {
                    showRefreshButton();
                }
            }

            // If the loaded view has no children yet, the check is re-posted to the handler, up to
            // three times per load; once children exist showAd places it, and if they never appear
            // nothing is shown.
            private void verifyBannerChildren() {
                if (adView == null || !adLoaded) {
                    return;
                }
                if (adContainer == null || retryCount >= 3) {
                    return;
                }

                if (adView.getChildCount() <= 0) {
                    retryCount++;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            verifyBannerChildren();
                        }
                    });
                } else {
                    showAd();
                }
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                // A failed load keeps isAdReady false, so the timeout still ends the view.
                adLoaded = false;
            }

            @Override
            public void onBannerClicked(MoPubView banner) {

            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });

        // adLoaded was reset above, so only this request's callbacks decide readiness.
        mopubView.loadAd();

        return mopubView;
    }
}
