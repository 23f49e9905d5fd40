// Stand-in for the MoPub SDK's native loader (the SDK is not served here). Every request answers
// NETWORK_NO_FILL on the main thread.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the SDK, which fetches ads and renders through registered renderers, this stub drops the
 * renderer and always answers NETWORK_NO_FILL.
 */
public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
    }

    public void makeRequest(RequestParameters requestParameters) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MoPubNativeNetworkListener l = listener;
                if (l != null) {
                    l.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
