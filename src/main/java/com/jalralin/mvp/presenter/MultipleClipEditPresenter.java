/*
 * Adds clip tracking to the video presenter for screens that edit several clips. It finds the clip
 * under the playhead, remembers that clip's index across saves, and keeps the item time, toast and
 * timestamp in step with seeks. stopProgressUpdate is where the remembered index is refreshed.
 * Play-state changes pass through onPlaybackStateChanged, which subclasses can override.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.view.BaseView;
import com.jalralin.utils.TimeFormatUtils;

public abstract class MultipleClipEditPresenter<V extends BaseView> extends BaseVideoPresenter<V> {
    private int restoreClipIndex;

    public MultipleClipEditPresenter(@NonNull V baseView) {
        super(baseView);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
    }

    private boolean isInvalidIndex(int index) {
        return index < 0 || index >= clipManager.size();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("mRestoreClipIndex", restoreClipIndex);
        AppLogger.logError("MultipleClipEditPresenter", "onSaveInstanceState, mRestoreClipIndex=" + restoreClipIndex);
    }

    long getCurrentPosition() {
        long seekPosition = videoPlayer.getCurrentPosition();
        // A negative player position is replaced by the restored position when one was saved, that
        // is, when restorePositionUs is 0 or more.
        if (restorePositionUs >= 0 && seekPosition < 0) {
            seekPosition = restorePositionUs;
        }
        return seekPosition;
    }

    /**
     * Returns the clip at the current playback position.
     */
    protected MediaClip startProgressUpdate() {
        long seekPosition = videoPlayer.getCurrentPosition();
        return clipManager.getClipAtTime(seekPosition);
    }

    /**
     * Resolves the index of the clip being edited, falling back to the restored index.
     */
    public int stopProgressUpdate() {
        // Falls back in order: the clip under the playhead, then the saved index, then the view's
        // current index; a value still negative becomes 0. With an out-of-range index, a saved -1
        // and a view index of 2, the result is 2. The result is stored for the next call and for
        // saves.
        MediaClip mediaClip = startProgressUpdate();
        int clipIndex = clipManager.indexOf(mediaClip);
        if (isInvalidIndex(clipIndex)) {
            clipIndex = restoreClipIndex;
        }
        if (isInvalidIndex(clipIndex)) {
            int currentIndex = ((BaseView) view).getCurrentIndex();
            updateClipIndex(clipIndex, currentIndex);
            clipIndex = currentIndex;
        }
        if (clipIndex < 0) {
            clipIndex = 0;
        }
        restoreClipIndex = clipIndex;
        return clipIndex;
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        restoreClipIndex = bundle.getInt("mRestoreClipIndex", -1);
        AppLogger.logError("MultipleClipEditPresenter", "onRestoreInstanceState, mRestoreClipIndex=" + restoreClipIndex);
    }

    /**
     * Updates the clip progress and time display for the given seek position.
     */
    @Override
    public void onSeek(long seekPosition) {
        super.onSeek(seekPosition);
        MediaClip clip = clipManager.getClipAtTime(seekPosition);
        int clipIndex = clipManager.indexOf(clip);
        // Item time and toast update only while playback isn't stopped and the position falls
        // inside a clip; the timestamp and the refresh happen on every seek.
        if (!isPlaybackStopped()) {
            if (clipIndex >= 0) {
                long clipSeekTime = toClipTime(clipIndex, seekPosition);
                ((BaseView) view).updateItemTime(clipIndex, clipSeekTime);
                ((BaseView) view).showToast(TimeFormatUtils.formatPreciseTime(seekPosition));
            }
        }
        ((BaseView) view).setTimestamp(adjustSeekTime(seekPosition));
        ((BaseView) view).refresh();
    }

    private void updateClipIndex(int clipIndex, int currentIndex) {
    }

    void stopPlayback() {
        videoPlayer.pause();
    }

    /**
     * A transition changed: the clips' timeline starts and the total duration follow.
     */
    void updateTotalDuration() {
        clipManager.refreshOffsets();
    }

    /**
     * Plays the player's clips again from their start.
     */
    void restartPreview() {
        videoPlayer.updateClipPosition(0, 0, true);
        videoPlayer.start();
    }

    /**
     * The player's state, shown on the play button.
     */
    protected void onPlaybackStateChanged(int state) {
        super.updatePlayButton(state);
    }

    @Override
    void updatePlayButton(int playerState) {
        onPlaybackStateChanged(playerState);
    }
}
