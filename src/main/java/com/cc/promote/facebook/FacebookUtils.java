package com.cc.promote.facebook;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

public class FacebookUtils {
    /** Whether the Audience Network SDK has been initialised in this process. */
    public static boolean isInitialized(Context context) {
        try {
            return AudienceNetworkAds.isInitialized(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
