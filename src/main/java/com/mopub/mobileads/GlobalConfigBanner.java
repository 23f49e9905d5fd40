/*
 * Uses a banner request only to store configuration: the server extras are saved as a JSON string,
 * then the request is reported as NO_FILL, so this class never delivers a banner.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.cc.promote.utils.PackageUtils;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

import org.json.JSONObject;

public class GlobalConfigBanner extends CustomEventBanner {
    @Override
    protected void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // A serialisation or save failure is only printed and does not stop the NO_FILL report
        // below.
        if (serverExtras != null) {
            try {
                JSONObject objectJson = new JSONObject(serverExtras);
                PackageUtils.saveGlobalConfig(context, objectJson.toString());
                MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "request global config: " + objectJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
        }
    }

    @Override
    protected void onInvalidate() {
    }
}
