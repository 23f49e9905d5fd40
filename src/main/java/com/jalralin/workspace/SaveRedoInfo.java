/*
 * Takes a snapshot of the last save from preferences when constructed and clears the save flag as
 * it reads. hasSavedData and isExpired judge that snapshot, and clearSavedData wipes the stored
 * config.
 */
package com.jalralin.workspace;

import android.content.Context;

import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.TrackPreferences;
import com.jalralin.instashot.videoengine.VideoSaveConfig;

import java.util.concurrent.TimeUnit;

public class SaveRedoInfo {
    // 最后一次保存时间
    public long savedTime;
    public VideoSaveConfig savedConfig;
    public int savedTrackCount;
    public int savedItemCount;

    public SaveRedoInfo(Context context) {

        // A failure here is swallowed. Fields not yet read keep null or 0, and the flag stays set
        // when an earlier read threw.
        try {
            savedConfig = Preferences.getSavedConfig(context);
            savedTime = Preferences.getLastSaveTime(context);
            savedItemCount = Preferences.getSavedItemCount(context);
            savedTrackCount = TrackPreferences.getSavedTrackCount(context);

            Preferences.setSaveFlag(context, false);
        } catch(Throwable th) {
            th.printStackTrace();
        }
    }

    public boolean hasSavedData() {
        return savedTrackCount > 0 || savedItemCount > 0;
    }

    public void clearSavedData(Context context) {
        Preferences.setSavedConfig(context, (VideoSaveConfig) null);
        Preferences.setSaveFlag(context, false);
    }

    public boolean isExpired(Context context) {
        // Expires once a full day (86,400,000 ms) has passed since savedTime, so a savedTime of 0
        // is always expired.
        return (System.currentTimeMillis() - savedTime) >= TimeUnit.DAYS.toMillis(1);
    }
}
