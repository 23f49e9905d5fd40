package com.jalralin.instashot.saver;

import android.content.Context;

import com.jalralin.instashot.data.Preferences;

/**
 * The editor starts a new save session when it opens: the result of the previous session's save
 * is dropped, so it is not taken for the result of the next one.
 */
public class SaveSessionHelper {

    public static void clearSaveResult(Context context) {
        Preferences.getPreferences(context).edit().remove("saveVideoResult").apply();
    }
}
