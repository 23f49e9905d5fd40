package com.jalralin.instashot.data;

import android.content.Context;

/**
 * Playback hints kept in the app's preferences file.
 */
public class PlaybackPrefs {

    /**
     * Records that the speed screen has been opened, so its tip counts as seen.
     */
    public static void markSpeedTipShown(Context context) {
        Preferences.getPreferences(context).edit().putBoolean("SpeedTipShown", true).apply();
    }
}
