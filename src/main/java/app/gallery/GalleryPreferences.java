/*
 * Stores the serialized picker state as one string under a fixed key in a private
 * shared-preferences file. saveState uses apply, which queues the write and returns at once.
 * loadState returns null when nothing has been saved.
 */
package app.gallery;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalralin.baseutils.utils.AppLogger;

public class GalleryPreferences {
    private static final String FILE_NAME = "trimmer";
    public static final String PREF_GALLERY_FILE_MGR = "GalleryFileMgr";

    public static void saveState(Context context,String state){
        getPreferences(context).edit().putString(PREF_GALLERY_FILE_MGR, state).apply();
    }

    /**
     * If the first lookup throws NullPointerException, it retries once with mode 0, the same value
     * as MODE_PRIVATE, and logs if that also yields null. A null result then makes saveState and
     * loadState throw.
     */
    public static SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences = null;
        try {
            preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            e.printStackTrace();
            try {
                preferences = context.getSharedPreferences(FILE_NAME, 0);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (preferences == null) {
                AppLogger.logError("PreferenceException",
                        "getSharedPreferences return null," + context);
            }
        }
        return preferences;
    }

    public static String loadState(Context context) {
        return getPreferences(context).getString(PREF_GALLERY_FILE_MGR, null);
    }

}
