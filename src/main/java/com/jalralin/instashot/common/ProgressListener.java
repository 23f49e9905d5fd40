package com.jalralin.instashot.common;

/**
 * Told the playback state and position (microseconds) while the editor is shown.
 */
public interface ProgressListener {
    void onProgress(boolean isPlaying, long currentPosition, long duration);
}
