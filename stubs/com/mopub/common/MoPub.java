// Stand-in for the MoPub SDK entry point (the SDK is not served here). There is nothing to
// initialise: the SDK counts as ready once the application has started it, and every request then
// answers no fill.
package com.mopub.common;

import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static final PersonalInfoManager sPersonalInfoManager = new PersonalInfoManager();
    private static boolean sInitialized;

    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }

    public static void initializeSdk(Context context) {
        sInitialized = true;
    }

    public static boolean isSdkInitialized() {
        return sInitialized;
    }
}
