/*
 * Abstract splash activity that waits, then starts the subclass's next screen and reports whether
 * a cached promote ad is available. onCreate picks the wait. It navigates at once when ads are not
 * allowed, and waits the configured splash delay when ads are disabled or the network is down.
 * With a cached ad it waits 1000 ms; otherwise it starts loading an ad and waits the splash delay.
 * When message 0 arrives, the handler rechecks the cache, calls onAdResult, navigates, and marks
 * the ad shown if one was reported.
 */
package com.cc.promote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.cc.promote.splash.PromoteAdManager;
import com.cc.promote.utils.PromoteLogger;

public abstract class SplashAd extends AppCompatActivity {

    /**
     * Set before any navigation so the activity jumps to the next screen at most once.
     */
    private boolean navigated = false;

    /**
     * Created without a looper, so it uses the looper of the thread that constructs the activity.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (navigated) {
                    return;
                }
                navigated = true;
                // The cache is checked again here because an ad requested in onCreate may have
                // arrived during the delay.
                if (isAdEnabled() && PromoteAdManager.getInstance().isNetworkAvailable(SplashAd.this)) {
                    if (PromoteAdManager.getInstance().hasCachedAd(SplashAd.this)) {
                        PromoteLogger.getInstance().logEvent(SplashAd.this, "check has ad - show");
                        onAdResult(true);
                        jumpToNext();
                        // Marked shown only after the subclass has been told and navigation has
                        // started.
                        PromoteAdManager.getInstance().markAdShown(SplashAd.this);
                        return;
                    }
                }
                onAdResult(false);
                jumpToNext();
            }
        }
    };

    private synchronized void jumpToNext() {
        startActivity(getNextIntent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ads are not allowed, no layout is set and navigation happens at once.
        if (!PromoteAdManager.getInstance().isAdAllowed(this)) {
            navigated = true;
            jumpToNext();
            return;
        }

        // The feature request must come before setContentView. Failures are only printed.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        setContentView(getLayoutId());
        if (!isAdEnabled() || !PromoteAdManager.getInstance().isNetworkAvailable(SplashAd.this)) {
            delayHandler.sendEmptyMessageDelayed(0, PromoteAdManager.getInstance().getSplashDelay(SplashAd.this));
            return;
        }
        if (PromoteAdManager.getInstance().hasCachedAd(this)) {
            PromoteLogger.getInstance().logEvent(this, "check has ad");
            // A cached ad needs no loading, so the fixed 1000 ms wait replaces the splash delay.
            delayHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            PromoteLogger.getInstance().logEvent(this, "check no ad - load");
            PromoteAdManager.getInstance().loadSplashAd(this, getAdUnitId());
            delayHandler.sendEmptyMessageDelayed(0, PromoteAdManager.getInstance().getSplashDelay(this));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending message so that a destroyed splash does not start the next activity.
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public abstract boolean isAdEnabled();

    public abstract String getAdUnitId();

    public abstract int getLayoutId();

    public abstract void onAdResult(boolean isAdAvailable);

    public abstract Intent getNextIntent();
}
