/*
 * Implements cut mode for the selected clip: the user marks a middle range to remove, and on
 * confirm the clip is split into a head before the range and a tail copy after it. Handle drags go
 * through computeSpeed, which keeps each kept side at least one second of playback long. The
 * player previews the result by playing the original clip in slot 0 up to the cut start and the
 * tail copy in slot 1 from the cut end. onSelectChanged builds this preview, updateClipDuration
 * maps player time back to progress over the whole clip, and isValid writes the split into the
 * clip manager.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.extractVideo.VideoFrameManager;
import com.jalralin.instashot.common.AppClipManager;
import com.jalralin.instashot.common.ClipTimeUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.utils.TimeFormatUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

class VideoCutDelegate extends BaseCutDelegate {
    /**
     * May be null, so each use checks it before calling it.
     */
    VideoFrameManager videoExtractor;

    /**
     * Passes initial on to the base delegate, then initializes the frame decoder with the context
     * when one was returned.
     */
    VideoCutDelegate(Context context, PresenterContract2 contract2, boolean initial) {
        super(context, contract2, initial);
        this.videoExtractor = VideoFrameManager.getInstance();
        VideoFrameManager videoFrameManager = this.videoExtractor;
        if (videoFrameManager != null) {
            videoFrameManager.init(context);
        }
    }

    /**
     * Rebuilds the two-slot preview with overlap 0: slot 0 plays the original from its start to
     * endTime, and slot 1 plays the tail copy from startTime to the clip end. Callers pass the cut
     * start as endTime and the cut end as startTime, so playback jumps over the removed range.
     * Example: for a clip of 0–10 s cut at 3–7 s, slot 0 plays 0–3 s and slot 1 plays 7–10 s.
     */
    private void updateClipProperties(long endTime, long startTime) {
        this.player.setCurrentItem(-10000);
        // The tail copy is made on the first call only and reused afterwards; the host is told
        // about it once.
        if (this.mediaClip == null) {
            this.mediaClip = this.timelineClip.copyClip();
            this.host.setCurrentClip(this.mediaClip);
        }
        this.player.setTimelineClip(this.timelineClip, 0);
        this.player.setTimelineClip(this.mediaClip, 1);
        VideoClipProperty property = this.timelineClip.createClipProperty();
        property.overlapDuration = 0;
        property.noTrackCross = false;
        property.startTime = this.timelineClip.getStartTime();
        property.endTime = endTime;
        this.player.setClipProperty(0, property);
        VideoClipProperty mediaProperty = this.mediaClip.createClipProperty();
        mediaProperty.overlapDuration = 0;
        mediaProperty.noTrackCross = false;
        mediaProperty.startTime = startTime;
        mediaProperty.endTime = this.timelineClip.getEndTime();
        this.player.setClipProperty(1, mediaProperty);
    }

    /**
     * Source time kept by the cut, in µs: the head (cut start minus clip start) plus the tail
     * (clip end minus cut end). Example: a clip of 0–10 s cut at 3–7 s keeps 3 s + 3 s = 6 s.
     */
    private long getRemainingDuration() {
        return (this.currentCutStartTime - this.timelineClip.getStartTime()) + (this.timelineClip.getEndTime() - this.currentCutEndTime);
    }

    /**
     * Seeks the player to the time at ratio 0 of the clip bounds and sends the handle ratios to
     * the view. A start ratio of 0 or more selects seek type 0, measured from the clip start.
     * Otherwise an end ratio of 0 or less selects type 1, measured from the cut end. The offset is
     * clamped to 0, so a negative value never reaches the player.
     */
    private void applyCutRange() {
        long position = ClipTimeUtils.getTimeAtRatio(this.timelineClip.getStartTime(), this.timelineClip.getEndTime(), 0.0f);
        float startRatio = ClipTimeUtils.getRatioOfTime(this.currentCutStartTime, this.timelineClip.getStartTime(), this.timelineClip.getEndTime());
        float endRatio = ClipTimeUtils.getRatioOfTime(this.currentCutEndTime, this.timelineClip.getStartTime(), this.timelineClip.getEndTime());
        long seekTime = 0;
        int seekType = 0;
        if (0.0f <= startRatio) {
            seekType = 0;
            seekTime = position - this.timelineClip.getStartTime();
        } else if (0.0f >= endRatio) {
            seekType = 1;
            seekTime = position - this.currentCutEndTime;
        }

        this.player.updateClipPosition(seekType, Math.max(0, seekTime), false);
        this.view.setProgress(0.0f);
        this.view.setStartProgress(startRatio);
        this.view.setEndProgress(endRatio);
    }

    @Override
    public void onSelectChanged() {
        // Each guard logs and returns before the player or the view is touched.
        if (this.timelineClip == null) {
            AppLogger.logError("VideoCutDelegate", "selectedCutClip failed, mCurrentCutClip == null");
            return;
        }
        VideoPlayer videoPlayer = this.player;
        if (videoPlayer == null) {
            AppLogger.logError("VideoCutDelegate", "selectedCutClip failed, mVideoPlayer == null");
            return;
        }
        videoPlayer.pause();

        onClipChanged();
        if (isEditable()) {
            this.view.setEditEnabled(true);
        }
        // The preview is built from the cut times as they stand after onClipChanged and the
        // editable check.
        updateClipProperties(this.currentCutStartTime, this.currentCutEndTime);
        applyCutRange();
        float startRatio = ClipTimeUtils.getRatioOfTime(this.currentCutStartTime, this.timelineClip.getStartTime(), this.timelineClip.getEndTime());
        float endRatio = ClipTimeUtils.getRatioOfTime(this.currentCutEndTime, this.timelineClip.getStartTime(), this.timelineClip.getEndTime());
        this.view.setProgress(0.0F);
        this.view.setStartProgress(startRatio);
        this.view.setEndProgress(endRatio);
        // The progress is reset to 0 and the playhead indicator is hidden.
        this.view.setIndicatorVisible(false);
        // Both handles are reported, start first and then end, and then the kept duration goes to
        // seekToScaledTime.
        notifyTrimChanged(true);
        notifyTrimChanged(false);
        seekToScaledTime(getRemainingDuration());
    }

    @Override
    public void onSelectionCleared() {
        clearPendingClip();
        this.view.setEditEnabled(false);
    }

    /**
     * After the base update, picks the starting cut range. Each stored cut bound's distance from
     * the clip edge is taken as a fraction of the total duration. If both fractions are below 3%,
     * the stored range is treated as unset and the middle half (25%–75%) is used. Example: a 10 s
     * clip with a stored cut of 0.1–9.9 s has gaps of 1% each, so the range becomes 2.5–7.5 s.
     */
    @Override
    void updateCurrentIndex() {
        super.updateCurrentIndex();
        float startDiff = (1.0f * Math.abs(this.timelineClip.getCutStartTime() - this.timelineClip.getStartTime())) / this.timelineClip.getTotalDuration();
        float endDiff = (1.0f * Math.abs(this.timelineClip.getCutEndTime() - this.timelineClip.getEndTime())) / this.timelineClip.getTotalDuration();
        // The stored cut range is used only when it differs noticeably from the clip bounds
        if (!(startDiff >= 0.03f) && !(endDiff >= 0.03f)) {
            this.currentCutStartTime = ClipTimeUtils.getTimeAtProgress(this.timelineClip.getStartTime(), this.timelineClip.getEndTime(), 0.25);
            this.currentCutEndTime = ClipTimeUtils.getTimeAtProgress(this.timelineClip.getStartTime(), this.timelineClip.getEndTime(), 0.75);
        } else {
            this.currentCutStartTime = this.timelineClip.getCutStartTime();
            this.currentCutEndTime = this.timelineClip.getCutEndTime();
            // The stored range is kept here, but a bound lying on or past a clip edge is pulled
            // 100 ms (100,000 µs) inward so that neither kept side is empty.
            long temp = TimeUnit.MILLISECONDS.toMicros(100L);
            if (this.currentCutStartTime - this.timelineClip.getStartTime() <= 0) {
                this.currentCutStartTime += temp;
            }
            if (this.timelineClip.getEndTime() - this.currentCutEndTime <= 0) {
                this.currentCutEndTime -= temp;
            }
        }
    }

    @Override
    public boolean isEditable() {
        // Playback lengths in seconds: source µs divided by speed, then by 1,000,000. True when
        // the head and the tail both last 1 s or more; isValid applies the cut only then.
        // Example: speed 2 and a 1.5 s head give 0.75 s, so false.
        return ((float) ((this.currentCutStartTime - this.timelineClip.getStartTime()) / this.timelineClip.getSpeed() / TimeUnit.SECONDS.toMicros(1L))) >= 1.0f
                && ((float) ((this.timelineClip.getEndTime() - this.currentCutEndTime) / this.timelineClip.getSpeed() / TimeUnit.SECONDS.toMicros(1L))) >= 1.0f;
    }

    /**
     * Besides the base pause, slot 0 is reset to the clip's full start–end range, so seeking plays
     * the clip without the cut.
     */
    @Override
    public void pauseAll() {
        super.pauseAll();
        VideoClipProperty property = this.timelineClip.createClipProperty();
        property.startTime = this.timelineClip.getStartTime();
        property.endTime = this.timelineClip.getEndTime();
        this.player.setClipProperty(0, property);
    }

    /**
     * Runs when a drag ends, through stopSeeking, and re-seeks with both the UI and user flags
     * set.
     */
    @Override
    public void onReset() {
        super.onReset();
        seekForEdit(true, true);
    }

    @Override
    public void togglePlayback() {
        if (this.player.isPlaying()) {
            this.player.pause();
        } else {
            this.player.start();
        }

    }

    /**
     * Returns false only when the clip or its tail copy is missing; otherwise returns true whether
     * or not the cut was applied.
     */
    @Override
    public boolean isValid() {
        MediaClip mediaClip = this.timelineClip;
        if (mediaClip == null || this.mediaClip == null) {
            return false;
        }
        if (isEditable()) {
            this.timelineClip.getAudioSettings().reset();
            // The tail copy is inserted right after the original. The original is then shortened
            // to end at the cut start, and the copy to start at the cut end. The copy's info is
            // restored from startClipInfo before its range is adjusted again, and the cut fields
            // of both clips are set to their new bounds. Example: a clip of 0–10 s cut at 3–7 s
            // becomes index i of 0–3 s and index i+1 of 7–10 s.
            this.clipManager.insertClip(this.currentClipIndex + 1, this.mediaClip);
            this.clipManager.updateClipRange(this.timelineClip, this.timelineClip.getStartTime(), this.currentCutStartTime);
            this.clipManager.updateClipRange(this.mediaClip, this.currentCutEndTime, this.mediaClip.getEndTime());
            this.timelineClip.updateDuration();
            this.mediaClip.restoreFrom(this.startClipInfo);
            this.clipManager.adjustClipRange(this.mediaClip, this.currentCutEndTime, this.mediaClip.getEndTime(), false);
            this.mediaClip.updateDuration();
            this.mediaClip.setCutStartTime(this.currentCutEndTime);

            this.mediaClip.setCutEndTime(this.mediaClip.getEndTime());
            this.timelineClip.setCutStartTime(this.timelineClip.getStartTime());
            this.timelineClip.setCutEndTime(this.currentCutStartTime);
            // Both changed indices are prepared for the player, and the clips from i-1 to i+1 are
            // refreshed, before the player is stopped.
            prepareClips(Arrays.asList(this.currentClipIndex, this.currentClipIndex + 1));
            refreshRange(this.currentClipIndex - 1, this.currentClipIndex + 1);
            this.player.stop();

            this.view.setDurationText(TimeFormatUtils.formatPreciseTime(this.host.getPosition()));
            this.seekRunnable.run();
            // The tail copy becomes the selected clip, with its progress at 0.
            this.view.setSelectedClipIndex(this.currentClipIndex + 1);
            this.view.refreshClips();
            this.updateClipProgress(this.currentClipIndex + 1, 0);
            ViewGroup group = AppClipManager.getInstance(this.context).getRecyclerView();
            if (group != null) {
                // A second refreshClips is posted to the recycler view's message queue, so it runs
                // again after the current one.
                group.post(() -> {
                    this.view.refreshClips();
                });
            }
            return true;
        }
        // Not applied: the too-short message is shown, player slots are cleared and only the
        // progress is reset.
        showSpeedToast(this.timelineClip.getSpeed());
        this.player.pause();
        this.player.setCurrentItem(-10000);
        prepareClips(Arrays.asList(-1));
        this.updateClipProgress(this.currentClipIndex, 0);
        return true;
    }

    // Seeks just before the current position, skipping the removed range once past it
    private void seekForEdit(boolean updateUi, boolean fromUser) {
        // Progress at or before the start handle maps directly to preview time; past it, the
        // removed length is subtracted because the preview skips that range. Both targets are
        // 50,000 µs early. Example: clip start 0, position 8 s, cut 3–7 s gives 8 − 4 − 0.05 =
        // 3.95 s.
        if (this.view.getProgress() <= this.view.getStartProgress()) {
            seekPlayerTime(
                    (this.currentSeekPositionUs - this.timelineClip.getStartTime()) - 50000L,
                    updateUi, fromUser);
        } else {
            seekPlayerTime((this.currentSeekPositionUs - this.timelineClip.getStartTime()) - (this.currentCutEndTime
                            - this.currentCutStartTime) - 50000L,
                    updateUi, fromUser);
        }
    }

    /**
     * Converts a progress ratio over the clip bounds into a source time and stores it as the seek
     * position. The player is moved only when a decoder exists and tryDecodeClip returns false;
     * the timeline is moved in every case.
     */
    @Override
    public void setSpeed(float progress) {
        long position = this.currentSeekPositionUs = ClipTimeUtils.getTimeAtRatio(this.timelineClip.getStartTime(), this.timelineClip.getEndTime(), progress);
        VideoFrameManager extractor = this.videoExtractor;
        if (extractor != null && !extractor.tryDecodeClip(this.mediaClip)) {
            seekForEdit(false, false);
        }
        seekTimeline(position - this.timelineClip.getStartTime());
    }

    /**
     * Moves one handle to the ratio and returns the ratio actually used; a value that differs from
     * the input tells the caller the handle was snapped. The moved side must keep at least 1 s of
     * playback, which is speed × 1,000,000 µs of source. A shorter side is snapped to that limit,
     * and if that crosses the other handle it is placed 1,000 µs short of it. Example: a clip of
     * 0–10 s at speed 2 with the start dragged to 1 s gives 0.5 s of playback, so the start
     * becomes 2 s and the ratio 0.2.
     */
    @Override
    public float computeSpeed(double ratio, boolean isStart) {
        float result = (float) ratio;
        if (isStart) {
            this.currentCutStartTime = ClipTimeUtils.getTimeAtProgress(this.timelineClip.getStartTime(), this.timelineClip.getEndTime(), ratio);
            if (((float) ((this.currentCutStartTime - this.timelineClip.getStartTime()) / this.timelineClip.getSpeed())) < 1000000.0f) {
                this.currentCutStartTime = (long) Math.max(0.0f, ((float) this.timelineClip.getStartTime()) + (this.timelineClip.getSpeed() * 1000000.0f));
                if (this.currentCutStartTime > this.currentCutEndTime) {
                    this.currentCutStartTime = this.currentCutEndTime - 1000L;
                }
                result = ClipTimeUtils.getRatioOfTime(this.currentCutStartTime, this.timelineClip.getStartTime(), this.timelineClip.getEndTime());
            }
            this.currentCutPositionUs = this.currentCutStartTime;
        } else {
            this.currentCutEndTime = ClipTimeUtils.getTimeAtProgress(this.timelineClip.getStartTime(), this.timelineClip.getEndTime(), ratio);
            if (((float) ((this.timelineClip.getEndTime() - this.currentCutEndTime) / this.timelineClip.getSpeed())) < 1000000.0f) {
                this.currentCutEndTime = (long) Math.min((float) this.timelineClip.getTotalDuration(), ((float) this.timelineClip.getEndTime()) - (this.timelineClip.getSpeed() * 1000000.0f));
                if (this.currentCutEndTime < this.currentCutStartTime) {
                    this.currentCutEndTime = this.currentCutStartTime + 1000L;
                }
                result = ClipTimeUtils.getRatioOfTime(this.currentCutEndTime, this.timelineClip.getStartTime(), this.timelineClip.getEndTime());
            }
            this.currentCutPositionUs = this.currentCutEndTime;
        }
        // The player seeks to the handle only when a decoder exists and tryDecodeClip returns
        // false. The trim is then reported, the seek bar is rescaled to the new kept duration, and
        // the timeline is moved to the handle.
        VideoFrameManager extractor = this.videoExtractor;
        if (extractor != null && !extractor.tryDecodeClip(this.mediaClip)) {
            seekPlayerTime(this.currentCutPositionUs - this.timelineClip.getStartTime(), false, false);
        }
        notifyTrimChanged(isStart);
        seekToScaledTime(getRemainingDuration());
        seekTimeline(this.currentCutPositionUs - this.timelineClip.getStartTime());
        return result;
    }

    /**
     * Ends a handle drag and rebuilds the preview with the new range. For the start handle it
     * seeks 50,000 µs (0.05 × 1,000,000) before the handle; for the end handle it calls
     * selectClipAt(1), the tail copy's slot.
     */
    @Override
    public void postRunnable(Runnable runnable, boolean isStart) {
        super.postRunnable(runnable, isStart);
        updateClipProperties(this.currentCutStartTime, this.currentCutEndTime);
        if (isStart) {
            seekPlayerTime((long) (((float) (this.currentCutPositionUs - this.timelineClip.getStartTime())) - (((float) TimeUnit.SECONDS.toMicros(1L)) * 0.05F)), true, true);
        } else {
            selectClipAt(1);
        }
    }

    @Override
    public void onCutComplete() {
    }

    @Override
    public void updateClipDuration(MediaClip clip, long position) {
        // position is playback time; multiplying by speed gives source time. Skipped while the
        // host reports isSeeking.
        long realPosition = (long) (((float) position) * clip.getSpeed());
        if (!this.host.isSeeking()) {
            seekTimeline(realPosition);
            // Past the cut start, the position is carried beyond the removed range, so the
            // progress spans the whole clip. Example: a clip of 0–10 s at speed 1 cut at 3–7 s,
            // with the player at 4 s, gives 7 + (4 − 3) = 8 s, so progress is 0.8.
            if (realPosition > this.currentCutStartTime - this.timelineClip.getStartTime()) {
                realPosition = this.currentCutEndTime + (realPosition - this.currentCutStartTime);
            }
            this.view.setProgress(((float) realPosition) / ((float) (this.timelineClip.getEndTime() - this.timelineClip.getStartTime())));
        }
    }
}
