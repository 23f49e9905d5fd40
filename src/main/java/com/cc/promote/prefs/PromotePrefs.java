package com.cc.promote.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The promotion library's own settings, kept in the "promote_prefs" preferences: the remote config
 * JSON, the recommend JSON, the pending download and the overlay's switches.
 */
public class PromotePrefs {
    private static final String PREFS_NAME = "promote_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The remote config JSON text, "" until one is saved. */
    public static String getRemoteConfig(Context context) {
        return getPrefs(context).getString("remote_config", "");
    }

    public static void setRemoteConfig(Context context, String config) {
        getPrefs(context).edit().putString("remote_config", config).apply();
    }

    /** The recommend JSON array text, "" until one is saved. */
    public static String getRecommendData(Context context) {
        return getPrefs(context).getString("recommend_data", "");
    }

    /** Flags kept per package, e.g. 1 for "already downloaded". */
    public static int getPackageFlags(Context context, String packageName) {
        return getPrefs(context).getInt("package_flags_" + packageName, 0);
    }

    /** When the last download ran, 0 if never. */
    public static long getLastUpdateTime(Context context) {
        return getPrefs(context).getLong("last_update_time", 0L);
    }

    public static void setLastUpdateTime(Context context, long time) {
        getPrefs(context).edit().putLong("last_update_time", time).apply();
    }

    public static String getAppPackage(Context context) {
        return getPrefs(context).getString("app_package", "");
    }

    public static void setAppPackage(Context context, String appPackage) {
        getPrefs(context).edit().putString("app_package", appPackage).apply();
    }

    public static String getDownloadUrl(Context context) {
        return getPrefs(context).getString("download_url", "");
    }

    public static void setDownloadUrl(Context context, String url) {
        getPrefs(context).edit().putString("download_url", url).apply();
    }

    /** Whether the overlay offers a refresh button; off unless set. */
    public static boolean isRefreshEnabled(Context context) {
        return getPrefs(context).getBoolean("refresh_enabled", false);
    }

    /** Whether a tap on the particle layer closes the overlay; off unless set. */
    public static boolean isTouchToCloseEnabled(Context context) {
        return getPrefs(context).getBoolean("touch_to_close_enabled", false);
    }
}
