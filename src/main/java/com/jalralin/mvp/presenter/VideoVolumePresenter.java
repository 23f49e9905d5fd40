/*
 * Edits the volume of the clip being edited. curVolume holds the pending volume from 0 to 1,
 * mapped from slider progress 0 to 100, and oldVolume holds the value read at entry; both survive
 * instance state. Slider moves only update curVolume. endVolumeDrag, toggleMute and
 * applyToAllClips write it into the clips and push the clip property to the player. processApply
 * saves clip state, ends editing and repositions the view before closing the fragment.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.video.VideoVolumeFragment;
import com.jalralin.mvp.view.FrameView;
import com.jalralin.utils.TimeFormatUtils;

public class VideoVolumePresenter extends SingleClipEditPresenter<FrameView> {

    /**
     * Set from the clip on a fresh start and kept across instance state.
     */
    private float oldVolume = 1.0f;
    private float curVolume = 1.0f;

    public VideoVolumePresenter(@NonNull FrameView view) {
        super(view);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        videoPlayer.detach();
    }

    @Override
    public void processPause() {
        super.processPause();
        clipManager.saveClipState();
    }

    @Override
    public boolean processApply() {
        // With no clip, nothing is saved and the fragment stays open.
        if (null == clip) {
            AppLogger.logError("VideoVolumePresenter", "processApply failed: mediaClip == null");
            return false;
        }
        clipManager.saveClipState();
        videoPlayer.pause();
        // The position is read after pausing, so the view and playback seek to the same point.
        long currentTs = videoPlayer.getCurrentPosition();

        finishEditing(editingClipIndex);

        view.setSeekPosition(editingClipIndex, currentTs);
        setPlaybackPosition(editingClipIndex, currentTs, true, true);
        view.setCurrentTime(TimeFormatUtils.formatPreciseTime(
                clipManager.getClipStartTime(editingClipIndex) + currentTs));
        view.removeFragment(VideoVolumeFragment.class);

        return true;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        MediaClip clip = this.clip;
        if (null == clip) {
            AppLogger.logError("VideoVolumePresenter", "onPresenterCreated failed: currentClip == null");
            return;
        }
        startEditing(editingClipIndex);
        // Only a fresh start reads the clip's volume; with saved state the fields are left as they
        // are.
        if (!hasSavedState) {
            curVolume = oldVolume = clip.getVolume();
        }

        view.setProgress(volumeToProgress(curVolume));
        // The frame is enabled only for a volume above 0, as in onVolumeChanged.
        view.setFrameEnabled(curVolume > 0);
        videoPlayer.resetPlayback();
        videoPlayer.requestRender();
    }

    @Override
    public void onSeek(long currentTs) {
        super.onSeek(currentTs);
        // The seek position follows seeks only while paused and not stopped.
        if (!videoPlayer.isPlaying() && !playbackStopped) {
            view.setSeekPosition(editingClipIndex, currentTs);
        }
    }

    public void onVolumeChanged(int progress) {
        // 0 - 100
        this.curVolume = progressToVolume(progress);
        view.setFrameEnabled(progress > 0);
    }

    public boolean applyAndClose() {
        processApply();
        return true;
    }

    public int getCurrentIndex() {
        return clipManager.getCurrentClipIndex();
    }

    public void applyToAllClips() {
        for (MediaClip videoClip : clipManager.getClips()) {
            // 设置为当前音量
            videoClip.setVolume(curVolume);
            videoClip.setAudioVolume(curVolume);
        }
        clipManager.updateClips();
        long currentUs = videoPlayer.getCurrentPosition();

        finishEditing(editingClipIndex);

        view.setSeekPosition(editingClipIndex, currentUs);

        // The fragment is removed 200 ms later through mainHandler rather than at once.
        mainHandler.postDelayed(() -> view.removeFragment(VideoVolumeFragment.class), 200L);
    }

    public void beginVolumeDrag() {
        // isFinished stays true from drag start until endVolumeDrag.
        isFinished = true;
        videoPlayer.pause();
    }

    public void endVolumeDrag() {
        isFinished = false;
        MediaClip clip = this.getCurrentClip();
        if (null == clip) {
            return;
        }
        clip.setVolume(curVolume);
        clip.setAudioVolume(curVolume);
        // The changed volume reaches the player as clip property index 0.
        videoPlayer.updateClipProperty(0, clip.getClipProperty());
        long playbackTimestamp = videoPlayer.getCurrentPosition();
        // Restarts from 0 when the player state is 4 or the playhead is within 1000 of the clip's
        // playback duration. For example, with a duration of 5,000,000 and a playhead at
        // 4,999,500, playback restarts from 0.
        long seekToPosition = videoPlayer.getState() == 4 ||
                Math.abs(playbackTimestamp - this.clip.getPlaybackDuration()) < 1000 ? 0 : playbackTimestamp;
        setPlaybackPosition(0, seekToPosition, true, true);
        // Playback resumes only if the view is resumed.
        if (view.isResumed()) {
            videoPlayer.start();
        }
    }

    public void toggleMute() {
        MediaClip clip = this.getCurrentClip();
        if (null == clip) {
            return;
        }

        videoPlayer.pause();
        // Any volume above 0 mutes. Unmuting always sets 1.0 (progress 100), not the earlier
        // level.
        if (clip.getVolume() > 0.0f) {
            view.setProgress(0);
            view.setFrameEnabled(false);
            curVolume = 0.0f;
            clip.setVolume(0.0f);
            clip.setAudioVolume(0.0f);
        } else {
            view.setProgress(100);
            view.setFrameEnabled(true);
            curVolume = 1.0f;
            clip.setVolume(1.0f);
            clip.setAudioVolume(1.0f);
        }
        videoPlayer.updateClipProperty(0, clip.getClipProperty());
        long playbackTimestamp = videoPlayer.getCurrentPosition();
        long seekToPosition = videoPlayer.getState() == 4 ||
                Math.abs(playbackTimestamp - this.clip.getPlaybackDuration()) < 1000 ? 0 : playbackTimestamp;
        setPlaybackPosition(0, seekToPosition, true, true);
        videoPlayer.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("mOldVolume", oldVolume);
        outState.putFloat("mCurVolume", curVolume);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getFloat returns 0 for a missing key, so an absent entry restores a volume of 0.
        oldVolume = savedInstanceState.getFloat("mOldVolume");
        curVolume = savedInstanceState.getFloat("mCurVolume");
    }

    private int volumeToProgress(float v) {
        // Truncates rather than rounds. For example, 0.999 gives 99.
        return (int) (v * 100);
    }

    private float progressToVolume(int value) {
        return value * 1.0f / 100;
    }

    @Override
    public String getTag() {
        return "VideoVolumePresenter";
    }
}
