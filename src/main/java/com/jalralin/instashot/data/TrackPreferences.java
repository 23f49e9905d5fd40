package com.jalralin.instashot.data;

import android.content.Context;

/**
 * Timeline track state kept in the app's preferences file.
 */
public class TrackPreferences {

    /**
     * Tracks held by the last saved state; 0 when none is stored.
     */
    public static int getSavedTrackCount(Context context) {
        return Preferences.getPreferences(context).getInt("SavedTrackCount", 0);
    }
}
