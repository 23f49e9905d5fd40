// Stand-in for the MoPub SDK's consent manager (the SDK is not served here): no consent was ever
// collected.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    public ConsentStatus getPersonalInfoConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }
}
