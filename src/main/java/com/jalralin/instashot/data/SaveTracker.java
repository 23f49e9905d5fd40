package com.jalralin.instashot.data;

import android.content.Context;

/**
 * Whether a save is running, kept in the app's preferences (the save flag that reading the last
 * save's SaveRedoInfo clears) so that a save cut short (the app was killed while exporting) can be
 * told from a finished one. g marks a save started, f a save that failed, a sets the state
 * directly.
 */
public class SaveTracker {

    public static void a(Context context, boolean saving) {
        Preferences.setSaveFlag(context, saving);
    }

    public static void g(Context context) {
        a(context, true);
    }

    public static void f(Context context) {
        a(context, false);
    }
}
