// Stand-in for the MoPub SDK entry point (the SDK is not served here). There is nothing to
// initialise, so the SDK counts as ready and every request then answers no fill.
package com.mopub.common;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static final PersonalInfoManager sPersonalInfoManager = new PersonalInfoManager();

    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }

    public static boolean isSdkInitialized() {
        return true;
    }
}
