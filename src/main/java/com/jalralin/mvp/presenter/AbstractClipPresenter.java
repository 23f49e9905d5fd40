/*
 * Presents the editing of one selected audio clip over the shared video player, and each subclass
 * supplies seekToClipTime. onCreate disables the view, picks the clip index from the arguments,
 * re-applies every audio clip to the player muted, syncs the selected clip again and restores the
 * playhead. processDestroy enables the view again. Seeking, toggling and replay are bounded by the
 * selected clip's start and end times. currentClip is set only in onCreate, and several methods
 * read it without a null check, so they expect onCreate to have found a clip.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.ClipHelper;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.view.BaseFragmentView;

public abstract class AbstractClipPresenter<V extends BaseFragmentView> extends BaseVideoPresenter<V> {
    /**
     * -1 means no clip has been chosen yet. onCreate reads the index from the arguments only while
     * it is still -1, so a value set before onCreate is kept.
     */
    protected int selectedIndex = -1;
    /**
     * The clip being edited. It is null when the index matches no clip, and then onCreate stops
     * before touching the player.
     */
    protected AudioClip currentClip;

    public AbstractClipPresenter(@NonNull V view) {
        super(view);
    }

    /**
     * The view stays disabled until processDestroy. If getClip returns null for the chosen index,
     * the player setup below is skipped.
     */
    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);

        ((V) this.view).setEnabledState(false);
        // Null arguments or a missing key give -1, and that value is passed to getClip as it is.
        if (selectedIndex == -1) selectedIndex = getSelectedClipIndex(bundle);
        currentClip = audioClipManager.getClip(selectedIndex);
        if (currentClip == null) return;

        prepareAndSeek();
        if (stopProgressUpdate() == null) {
        }
    }

    /**
     * Reads the position before pausing, so the playhead can be put back after the player is
     * rebuilt. Every clip is re-added at zero volume and the player is reset before the selected
     * clip is synced against the total video duration, so that sync is the last player change for
     * it.
     */
    private void prepareAndSeek() {
        long currentPosition = this.videoPlayer.getCurrentPosition();
        this.videoPlayer.pause();
        for (AudioClip clip : this.audioClipManager.getClips()) {
            this.applyClipMuted(clip);
        }
        this.resetPlayer();
        ClipHelper.syncWithPlayer(this.videoPlayer, this.currentClip, this.clipManager.getTotalDuration());
        // Puts the playhead back at the position captured before the pause.
        this.setPlaybackPosition(-1, currentPosition, true, true);
    }


    /**
     * Undoes the setEnabledState(false) from onCreate.
     */
    @Override
    public void processDestroy() {
        super.processDestroy();
        ((V) this.view).setEnabledState(true);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRectChanged(int state, int arg1, int arg2, int arg3) {
        super.onRectChanged(state, arg1, arg2, arg3);
    }

    /**
     * Both checks can apply in one call. While playing, the subclass seeks to progress. Once
     * progress reaches the clip's end time, playback pauses and is held at that end time, and the
     * view's timestamp comes from adjustSeekTime.
     */
    @Override
    public void onSeek(long progress) {
        super.onSeek(progress);
        if (!this.playbackStopped && !this.videoPlayer.isSeeking()) {
            this.seekToClipTime(progress);
        }
        if (progress >= this.currentClip.getEndTime()) {
            this.videoPlayer.pause();
            this.seekToClipTime(this.currentClip.getEndTime());
            ((V) this.view).setTimestamp(this.adjustSeekTime(progress));
        }
    }

    @Override
    public void replayFromStart() {
        if (this.videoPlayer.isPlaying()) {
            this.videoPlayer.pause();
        }
        updateTimeline(this.currentClip.getStartTime(), true, true);
        this.videoPlayer.start();
    }

    /**
     * Maps a timeline position to a position inside the clip's source: subtract the clip start,
     * add cutStartTime, then clamp at 0. Example: start 2,000,000, cut 500,000 and position
     * 3,000,000 give 1,500,000. Position 1,000,000 gives -500,000 and so returns 0.
     */
    protected long updateProgressUi(long positionUs) {
        AudioClip clip = this.currentClip;
        if (clip == null) return 0;
        return Math.max(0, positionUs - clip.getStartTime() + clip.cutStartTime);
    }

    /**
     * Offset from the clip's start, clamped at 0. Unlike updateProgressUi, it ignores
     * cutStartTime.
     */
    protected long toRelativePosition(long absoluteUs) {
        return Math.max(0, absoluteUs - this.currentClip.getStartTime());
    }

    protected abstract void seekToClipTime(long time);

    @Override
    public void togglePlay() {
        if (this.videoPlayer.isPlaying()) {
            this.videoPlayer.pause();
        } else {
            this.resumeOrRestart();
        }
    }

    /**
     * Re-syncs every audio clip while paused, then splits the position into a video clip index and
     * an offset inside that clip. The view is updated after the 100L delay on mainHandler, using
     * the values captured before the delay.
     */
    protected void startProgressUpdate() {
        this.videoPlayer.pause();
        long playbackPosition = this.videoPlayer.getCurrentPosition();
        long offset = this.clipManager.getTotalDuration();
        // Re-add every audio clip to the player
        for (AudioClip clip : this.audioClipManager.getClips()) {
            ClipHelper.syncWithPlayer(this.videoPlayer, clip, offset);
        }
        int clipIndex = this.clipManager.getClipIndex(playbackPosition);
        // Example: position 7,000,000 in a clip that starts at 5,000,000 gives 2,000,000.
        long localPosition = playbackPosition - this.clipManager.getClipStartTime(clipIndex);
        this.mainHandler.postDelayed(() -> {
            ((V) this.view).updateItemTime(clipIndex, localPosition);
            this.setPlaybackPosition(clipIndex, localPosition, true, true);
        }, 100L);
    }

    /**
     * A negative player position falls back to restorePositionUs before the clip lookup.
     */
    protected MediaClip stopProgressUpdate() {
        long currentPosition = this.videoPlayer.getCurrentPosition();
        if (currentPosition < 0) {
            currentPosition = this.restorePositionUs;
        }
        return this.clipManager.getClipAt(currentPosition);
    }

    /**
     * Replays from the clip start when the player state is 4 or the position is within 50000 of
     * the end time. Example: end 10,000,000 and position 9,960,000, which is at least 9,950,000,
     * so it replays.
     */
    protected void resumeOrRestart() {
        if (this.videoPlayer.getState() == 4
                || this.videoPlayer.getCurrentPosition() >= this.currentClip.getEndTime() - 50000L) {
            this.replayFromStart();
            return;
        }
        this.videoPlayer.start();
    }

    protected int getSelectedClipIndex(Bundle savedInstanceState) {
        return savedInstanceState != null ? savedInstanceState.getInt("Key.Selected.Music.Index", -1) : -1;
    }

    /**
     * Volume is 0 only during setClip, and the clip keeps its own volume afterwards. The player's
     * copy of the clip is taken off first, so the muted one takes its place.
     */
    private void applyClipMuted(AudioClip clip) {
        float tempVolume = clip.volume;
        clip.volume = 0;
        this.videoPlayer.removeAudioClip(clip);
        this.videoPlayer.setClip(clip);
        clip.volume = tempVolume;
    }
}
