// Stand-in for the MoPub SDK's logger (the SDK is not served here): writes to logcat.
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {
    public enum AdLogEvent {
        CUSTOM,
        LOAD_FAILED
    }

    public static void log(AdLogEvent event, Object... args) {
        StringBuilder sb = new StringBuilder(event.name());
        if (args != null) {
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
        }
        Log.d("MoPub", sb.toString());
    }
}
