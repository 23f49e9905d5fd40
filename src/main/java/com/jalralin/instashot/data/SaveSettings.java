package com.jalralin.instashot.data;

import android.content.Context;

/**
 * Flags of the current video save, kept in the app's preferences file. VideoEditPresenter2 calls
 * these under short names only.
 */
public class SaveSettings {

    /**
     * Marks that building the save has started (s) and that its result has come back (t).
     */
    public static void s(Context context) {
        Preferences.getPreferences(context).edit().putBoolean("SaveInProgress", true).apply();
    }

    public static void t(Context context) {
        Preferences.getPreferences(context).edit().putBoolean("SaveInProgress", false).apply();
    }

    /**
     * Whether the save muxes with FFmpeg: stored by a before the save, read by k when it failed.
     */
    public static void a(Context context, boolean useFfmpegMux) {
        Preferences.getPreferences(context).edit().putBoolean("UseFfmpegMux", useFfmpegMux).apply();
    }

    public static boolean k(Context context) {
        return Preferences.getPreferences(context).getBoolean("UseFfmpegMux", false);
    }

    /**
     * Stores the device value the edit screen passes before a save.
     */
    public static void d(Context context, boolean value) {
        Preferences.getPreferences(context).edit().putBoolean("SaveDeviceFlag", value).apply();
    }
}
