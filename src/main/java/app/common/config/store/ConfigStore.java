/*
 * Reads one string setting from the app-private "config_store" preferences, returning the caller's
 * default when the key is absent.
 */
package app.common.config.store;

import android.content.Context;

/**
 * String settings kept in the "config_store" preferences.
 */
public class ConfigStore {
    private static final String PREFS_NAME = "config_store";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
