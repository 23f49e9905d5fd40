package com.jalralin.instashot.data;

import android.content.Context;

/**
 * Flags of the current video save, kept in the app's preferences file.
 */
public class SaveSettings {

    /**
     * Marks that building the save has started; clearSaveInProgress marks that its result has come
     * back.
     */
    public static void markSaveInProgress(Context context) {
        Preferences.getPreferences(context).edit().putBoolean("SaveInProgress", true).apply();
    }

    public static void clearSaveInProgress(Context context) {
        Preferences.getPreferences(context).edit().putBoolean("SaveInProgress", false).apply();
    }

    /**
     * Whether the save muxes with FFmpeg: stored before the save, read when it failed.
     */
    public static void setUseFfmpegMux(Context context, boolean useFfmpegMux) {
        Preferences.getPreferences(context).edit().putBoolean("UseFfmpegMux", useFfmpegMux).apply();
    }

    public static boolean shouldUseFfmpegMux(Context context) {
        return Preferences.getPreferences(context).getBoolean("UseFfmpegMux", false);
    }

    /**
     * Stores whether the device's GPU is compatible (AppUtils.isGpuCompatible), as the edit screen
     * passes it before a save.
     */
    public static void setGpuCompatible(Context context, boolean gpuCompatible) {
        Preferences.getPreferences(context).edit().putBoolean("SaveDeviceFlag", gpuCompatible).apply();
    }
}
