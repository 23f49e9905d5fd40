// Stand-in for Umeng common SDK internals (the SDK is not served here): the policy interface the
// project's policy classes implement. The project names it as the SDK ships it.
package com.umeng.commonsdk.statistics.internal;

public interface e_2 {
}
