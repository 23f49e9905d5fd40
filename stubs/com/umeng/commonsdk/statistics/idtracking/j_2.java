// Stand-in for Umeng common SDK internals (the SDK is not served here): the server-sent settings
// store. No server is reached, so every setting reads as the caller's default.
package com.umeng.commonsdk.statistics.idtracking;

import android.content.Context;

public class j_2 {
    private static j_2 sInstance;
    private final a settings = new a();

    /** The settings the server sent; a(key, default) gives default for every key here. */
    public static class a {
        public String a(String key, String defaultValue) {
            return defaultValue;
        }
    }

    public static synchronized j_2 a(Context context) {
        if (sInstance == null) {
            sInstance = new j_2();
        }
        return sInstance;
    }

    public a a() {
        return settings;
    }
}
