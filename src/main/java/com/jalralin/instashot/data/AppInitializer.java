package com.jalralin.instashot.data;

import android.content.Context;

/**
 * Whether the app's start-up work may run: switched off while a picked file is being imported.
 */
public class AppInitializer {

    private static boolean enabled = true;

    public static void init(Context context) {
        if (!enabled) {
            return;
        }
        Preferences.getPreferences(context);
    }

    public static void setEnabled(Context context, boolean value) {
        enabled = value;
    }
}
