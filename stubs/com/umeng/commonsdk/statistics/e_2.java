// Stand-in for Umeng common SDK internals (the SDK is not served here): a holds the SDK's
// pending-latency counter, which stays 0 since nothing is ever queued here.
package com.umeng.commonsdk.statistics;

public class e_2 {
    public static int a = 0;
}
