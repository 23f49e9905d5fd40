// Stand-in for the MoPub SDK (not served here): the error codes the project's banners report.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR,
    UNSPECIFIED
}
