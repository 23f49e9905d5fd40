/*
 * Edits the playback speed of one clip in the single-clip editor. A slider progress is mapped to a
 * speed through speedLimiter, previewed on the player, and written to the clip manager when the
 * edit is confirmed. onCreate takes the clip from stopProgressUpdate, derives maxSpeed from its
 * length, sets up or restores the speeds and applies the current speed to the player.
 * applySpeedAndPlay previews a speed and rejects one above maxSpeed. hasRestorableWorkspace
 * commits it, refreshes offsets, moves playback and saves the workspace, and applySpeedToAllClips
 * does the same for every valid clip.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.Range;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.PlaybackPrefs;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.mvp.view.SpeedView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.PreciseNumber;
import com.jalralin.utils.ProgressRangeMapper;
import com.jalralin.utils.TimeFormatUtils;
import com.annimon.stream.Stream;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoSpeedPresenter extends SingleClipEditPresenter<SpeedView> {
    /**
     * Speed last pushed to the player. The ratio oldSpeed / newSpeed rescales the playback
     * position, so 2_000_000 at 1x becomes 1_000_000 at 2x.
     */
    private float oldSpeed = 1.0f;
    private float newSpeed = 1.0f;
    private long cutStartTime = 0;
    private long cutEndTime = 0;

    /**
     * Fastest speed that keeps the clip at least one second long, equal to its source length in
     * seconds but no higher than the mapper maximum. It stays 0 when onCreate finds no clip.
     */
    private float maxSpeed;
    private ProgressRangeMapper speedLimiter = new ProgressRangeMapper(600.0f);

    public VideoSpeedPresenter(@NonNull SpeedView view) {
        super(view);
    }

    /**
     * duration × speed gives the source length, so a 2_000_000 clip at 2x gives 4.0. The value is
     * rounded to two decimals and capped at getMaxValue.
     */
    private float getMaxSpeedForClip(MediaClip clip) {
        float duration = clip.getDuration() * clip.getSpeed() / 1e6f;
        return Math.min(ProgressRangeMapper.getMaxValue(),
                ProgressRangeMapper.roundToTwoDecimals(duration));
    }

    /**
     * Shows the dialog only when more than one clip is valid.
     */
    private void checkMutableClips() {
        if (Stream.of(clipManager.getClips())
                .filter(clip -> !clip.isInvalid())
                .count() > 1L) {
            view.showDialog();
        }
    }

    private void updateSpeedText() {
        // Shown with one decimal, so 2.0 reads "2.0x". The text turns black once the speed goes
        // past maxSpeed and is white otherwise.
        int color = getSpeedTextColor(newSpeed > maxSpeed);
        view.showPrompt(String.format("%.1fx", newSpeed), color);
    }

    private void refreshSpeedUi() {
        updateSpeedText();
        view.setScale(speedLimiter.getProgress(newSpeed));
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        long duration = clipManager.getTotalDuration();
        view.setTotalDuration(TimeFormatUtils.formatPreciseTime(duration));
    }

    @Override
    public void processResume() {
        super.processResume();
        refreshSpeedUi();
        // Applies newSpeed to the player again on resume. Passing false keeps the current position
        // instead of rewinding.
        setSpeed(newSpeed, false);
    }

    /**
     * Commits newSpeed to the clip and the timeline. A result shorter than 1_000_000 only shows a
     * toast and is still committed, so a 3_000_000 range at 4x gives 750_000 and warns. The time
     * label and total duration are updated, and the item time is refreshed again 100 ms later.
     */
    @Override
    public boolean hasRestorableWorkspace() {
        videoPlayer.pause();
        int clipIndex = startProgressUpdate();
        MediaClip clip = stopProgressUpdate();
        if (clip == null) {
            return false;
        }
        clipManager.setClipSpeed(clip, newSpeed);
        timeToPxDiff.updateClip(clip, editingClipIndex, true);
        long duration = clip.getEndTime() - clip.getStartTime();
        long scaledDuration = Math.round(PreciseNumber.truncateToLong(duration / newSpeed));
        if (scaledDuration < 1000000) {
            AppUtils.showVideoTooShortToast(mContext);
        }
        finishEditing(clipIndex);
        updateSpeedAt(newSpeed, clipIndex);
        long timeInUs = clampRelativeUs();
        clipManager.refreshOffsets();
        setPlaybackPosition(clipIndex, timeInUs, true, true);
        view.updateItemTime(clipIndex, timeInUs);
        mainHandler.postDelayed(() -> view.updateItemTime(clipIndex, timeInUs), 100);
        view.setCurrentTime(TimeFormatUtils.formatPreciseTime(
                clipManager.getClipStartTime(clipIndex) + timeInUs));
        view.setTotalDuration(TimeFormatUtils.formatPreciseTime(clipManager.getTotalDuration()));
        logSpeedRange(newSpeed);
        saveWorkspaceAsync(null);
        return true;
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);
        if (savedInstanceState == null) {
            // The speed hint flag is reset only on a fresh start, not after a restore.
            Preferences.setSpeedHintShown(mContext, false);
        }
        MediaClip clip = stopProgressUpdate();
        // Without a clip, nothing below runs, so maxSpeed and the player are left as they are.
        if (clip == null) {
            AppLogger.logError("VideoSpeedPresenter2", "onPresenterCreated failed: currentClip == null");
            return;
        }
        maxSpeed = getMaxSpeedForClip(clip);
        restoreSpeed(savedInstanceState, clip);
        startEditingCurrentClip();
        setSpeed(newSpeed, false);
        videoPlayer.prepare();
        refreshSpeedUi();
        PlaybackPrefs.markSpeedTipShown(mContext);
        checkMutableClips();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("mNewSpeed", newSpeed);
        outState.putFloat("mOldSpeed", oldSpeed);
        outState.putLong("mCutStartTime", cutStartTime);
        outState.putLong("mCutEndTime", cutEndTime);
    }

    public void onSpeedChanged(float speedProgress) {
        // Only the text follows the slider. The player keeps the old speed until
        // applySpeedAndPlay.
        newSpeed = speedLimiter.getValue(speedProgress);
        updateSpeedText();
    }

    /**
     * Every valid clip gets newSpeed when its trimmed range at that speed exceeds 1_000_000.
     * Otherwise it gets range / 1e6, the speed that gives exactly 1_000_000, so an 800_000 range
     * gets 0.8x.
     */
    public boolean applySpeedToAllClips() {
        videoPlayer.pause();
        for (MediaClip clip : clipManager.getClips()) {
            if (clip.isInvalid()) {
                continue;
            }
            if ((long) ((clip.getEndTime() - clip.getStartTime()) / newSpeed) > 1000000L) {
                clip.setSpeed(newSpeed);
                clipManager.setClipSpeed(clip, newSpeed);
                continue;
            }
            float speed = (clip.getEndTime() - clip.getStartTime()) * 1f / 1e6f;
            clip.setSpeed(speed);
            clipManager.setClipSpeed(clip, speed);
        }
        clipManager.refreshOffsets();
        finishEditing(editingClipIndex);
        long timeInUs = clampRelativeUs();
        int clipIndex = startProgressUpdate();
        setPlaybackPosition(clipIndex, timeInUs, true, true);
        view.setCurrentTime(TimeFormatUtils.formatPreciseTime(
                clipManager.getClipStartTime(editingClipIndex) + timeInUs));
        view.setTotalDuration(TimeFormatUtils.formatPreciseTime(clipManager.getTotalDuration()));
        view.updateItemTime(startProgressUpdate(), timeInUs);
        mainHandler.postDelayed(() -> view.updateItemTime(startProgressUpdate(), timeInUs), 100);
        saveWorkspaceAsync(null);
        return true;
    }

    public void startEditingCurrentClip() {
        int clipIndex = startProgressUpdate();
        startEditing(clipIndex);
    }

    /**
     * Slider progress at which maxSpeed is reached.
     */
    public float getSpeedLimit() {
        return speedLimiter.getProgress(maxSpeed);
    }

    /**
     * A speed above maxSpeed logs an event, shows the too-short message and reverts to oldSpeed.
     * Otherwise it is applied to the player, the position is rescaled and playback starts.
     */
    public void applySpeedAndPlay() {
        videoPlayer.pause();
        if (newSpeed > maxSpeed) {
            showDurationTooShort(newSpeed);
            revertSpeed();
            EventLogger2.logEvent(mContext, "video_speed", "speed_to_below_1s");
            return;
        }
        MediaClip clip = stopProgressUpdate();
        if (clip != null) {
            long timeAfter = (long) (clampRelativeUs() * oldSpeed / newSpeed);
            VideoClipProperty property = clip.getProperty();
            property.speed = newSpeed;
            // Mute the clip at very high speeds
            if (property.speed >= 10.0f) {
                property.volume = 0;
            } else {
                property.volume = clip.getVolume();
            }
            oldSpeed = newSpeed;
            videoPlayer.setClipProperty(0, property);
            // In player state 4 playback restarts from 0. In any other state it resumes at the
            // rescaled position.
            if (videoPlayer.getState() == 4) {
                videoPlayer.updateClipPosition(0, 0, true);
            } else {
                videoPlayer.updateClipPosition(0, timeAfter, true);
            }
        }
        videoPlayer.start();
    }

    /**
     * Null when there is no clip. Otherwise the slider runs from 0 to the progress of maxSpeed.
     */
    public float[] getSpeedRange() {
        if (stopProgressUpdate() == null) {
            return null;
        }
        return new float[]{0.f, getSpeedLimit()};
    }

    public void revertSpeed() {
        newSpeed = oldSpeed;
        refreshSpeedUi();
    }

    public void pausePlayback() {
        videoPlayer.pause();
    }

    /**
     * Labels a speed for analytics. Speeds within 0.001 of 1 give "1.0", bands inside 0.2–1.0 are
     * written [lower, upper), and all other bands (lower, upper].
     */
    private String formatSpeedLabel(float speed) {
        Range<Float> range = speedLimiter.getRange(speed);
        if (Math.abs(speed - 1.0f) <= 0.001f) {
            return String.format("%s", 1.f);
        }
        if (range.getLower() >= 0.2f && range.getUpper() <= 1.0f) {
            return String.format("[%s, %s)", range.getLower(), range.getUpper());
        }
        return String.format("(%s, %s]", range.getLower(), range.getUpper());
    }

    private int getSpeedTextColor(boolean aboveMax) {
        return aboveMax ? ContextCompat.getColor(mContext, R.color.black) : Color.WHITE;
    }

    private void logSpeedRange(float speed) {
        EventLogger2.logEvent(mContext, "video_speed_range", formatSpeedLabel(speed));
    }

    /**
     * Runs only on a fresh start. Both speeds start from the clip's speed and are clamped down to
     * maxSpeed, and the cut range comes from TimeRangeUtils.
     */
    private void restoreSpeed(Bundle savedInstanceState, MediaClip clip) {
        if (savedInstanceState == null) {
            newSpeed = clip.getSpeed();
            oldSpeed = clip.getSpeed();
            Pair<Long, Long> timeRangePair = TimeRangeUtils.emptyTimeRange(clip);
            cutStartTime = timeRangePair.first;
            cutEndTime = timeRangePair.second;
            if (newSpeed > maxSpeed) {
                newSpeed = maxSpeed;
                oldSpeed = maxSpeed;
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys match onSaveInstanceState. Missing speeds default to 1.0.
        oldSpeed = savedInstanceState.getFloat("mOldSpeed", 1.0f);
        newSpeed = savedInstanceState.getFloat("mNewSpeed", 1.0f);
        cutStartTime = savedInstanceState.getLong("mCutStartTime");
        cutEndTime = savedInstanceState.getLong("mCutEndTime");
    }

    private void setSpeed(float speed, boolean stop) {
        MediaClip clip = stopProgressUpdate();
        if (clip != null) {
            // The position is scaled by the old speed over the new one before oldSpeed is
            // overwritten, so the same source frame stays in view.
            long timeAfterChange = (long) (clampRelativeUs() * oldSpeed / speed);
            oldSpeed = speed;
            videoPlayer.pause();
            applySpeedToClip(clip, speed);
            // The player goes back to 0 only when stop is set and the state is 4. Both callers
            // here pass false.
            if (stop && videoPlayer.getState() == 4) {
                videoPlayer.updateClipPosition(0, 0, true);
            } else {
                videoPlayer.updateClipPosition(0, timeAfterChange, true);
            }
        }
    }

    private void applySpeedToClip(MediaClip clip, float speed) {
        // Floors to three decimals, so 1.23456 becomes 1.234, before the speed reaches the clip,
        // the player and the clip manager.
        speed = (float) (Math.floor(speed * 1000) * 0.001f);
        clip.setSpeed(speed);
        VideoClipProperty property = clip.getProperty();
        property.noTrackCross = false;
        property.overlapDuration = 0;
        videoPlayer.setClipProperty(0, property);
        clipManager.setClipSpeed(clip, speed);
        resetClipStart();
    }

    private void updateSpeedAt(float speed, int index) {
        MediaClip clip = stopProgressUpdate();
        if (clip != null) {
            clipManager.setClipSpeed(clip, speed);
            // After the speed is updated, the surfaces of the clips on either side of the index
            // are set.
            setSurface(index - 1, index + 1);
        }
    }

    @Override
    public void onRectChanged(int left, int top, int width, int height) {
        super.onRectChanged(left, top, width, height);
    }

    @Override
    public String getTag() {
        return "VideoSpeedPresenter2";
    }
}
