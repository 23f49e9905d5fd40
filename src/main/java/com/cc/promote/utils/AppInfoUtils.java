/*
 * Singleton that reports whether a package is installed by asking the package manager for its
 * info.
 */
package com.cc.promote.utils;

import android.content.Context;
import android.text.TextUtils;

public class AppInfoUtils {
    private static final AppInfoUtils sInstance = new AppInfoUtils();

    private AppInfoUtils() {
    }

    public static AppInfoUtils getInstance() {
        return sInstance;
    }

    public boolean isInstalled(Context context, String packageName) {
        // A null context or an empty name answers false without a lookup.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // The lookup throws when the package is not found, and any exception here is read as not
        // installed.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
