// Stand-in for the MoPub SDK's native error codes (the SDK is not served here).
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL,
    UNSPECIFIED
}
