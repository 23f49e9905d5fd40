// Stand-in for Umeng common SDK internals (the SDK is not served here): the sending policy passed
// to the latency policy; it carries nothing here.
package com.umeng.commonsdk.statistics.internal;

public class b_2 {
}
