package com.cc.promote.market;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Looks up an app to promote for the given installer. No promotion service is reachable here, so
 * every load answers with no result (null) on the main thread, unless it was cancelled first.
 */
public class MarketLoader {

    public interface MarketCallback {
        void onResult(MarketResult result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MarketCallback callback;

    public void setCallback(MarketCallback callback) {
        this.callback = callback;
    }

    public void load(Activity activity, String installerPackageName, ViewGroup container) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MarketCallback c = callback;
                if (c != null) {
                    c.onResult(null);
                }
            }
        });
    }

    public void cancel() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
