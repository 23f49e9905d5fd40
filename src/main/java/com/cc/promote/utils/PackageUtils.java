package com.cc.promote.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cc.promote.prefs.PromotePrefs;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;

/**
 * Package facts and the stored configuration the ad adapters and the app read.
 */
public class PackageUtils {

    /** This app's info with its manifest meta-data. */
    public static ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }

    /** The package that installed this app, or null when unknown (e.g. side-loaded). */
    public static String getInstallerPackageName(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ConsentStatus getConsentStatus(Context context) {
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        return manager != null ? manager.getPersonalInfoConsentStatus() : ConsentStatus.UNKNOWN;
    }

    /** The stored recommend JSON array, "" when none was saved. */
    public static String getRecommendData(Context context) {
        return PromotePrefs.getRecommendData(context);
    }

    public static boolean hasPackageFlag(Context context, String packageName, int flag) {
        return (PromotePrefs.getPackageFlags(context, packageName) & flag) == flag;
    }

    /** Stores the global config the config banner delivers; getRemoteConfig reads it back. */
    public static void saveGlobalConfig(Context context, String config) {
        PromotePrefs.setRemoteConfig(context, config);
    }

    /** The remote config JSON text, "" when none was saved, which selects every default. */
    public static String getRemoteConfig(Context context) {
        return PromotePrefs.getRemoteConfig(context);
    }
}
