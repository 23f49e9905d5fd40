// Stand-in for the MoPub SDK's consent states (the SDK is not served here).
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES,
    EXPLICIT_NO,
    UNKNOWN
}
