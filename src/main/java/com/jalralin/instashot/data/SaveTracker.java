package com.jalralin.instashot.data;

import android.content.Context;

/**
 * Whether a save is running, kept in the app's preferences (the save flag that reading the last
 * save's SaveRedoInfo clears) so that a save cut short (the app was killed while exporting) can be
 * told from a finished one.
 */
public class SaveTracker {

    public static void setSaving(Context context, boolean saving) {
        Preferences.setSaveFlag(context, saving);
    }

    public static void markSaveStarted(Context context) {
        setSaving(context, true);
    }

    public static void markSaveFailed(Context context) {
        setSaving(context, false);
    }
}
