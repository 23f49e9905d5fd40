// Stand-in for Umeng common SDK internals (the SDK is not served here): device-info setup, which
// has nothing to collect here.
package com.umeng.commonsdk.statistics.common;

import android.content.Context;

public class d_2 {
    public static void a(Context context) {
    }
}
