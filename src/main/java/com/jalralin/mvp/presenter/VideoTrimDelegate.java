/*
 * Trims one video clip in the cut screen, on top of BaseCutDelegate. While a handle moves, the
 * candidate range lives in currentCutStartTime and currentCutEndTime and the playhead in
 * currentCutPositionUs, all source times. computeSpeed turns a handle ratio into one of these
 * times with a minimum of one second of output, previews it on player slot 0 and moves the
 * timeline. pauseAll puts the clip's own range back on the player, isValid applies the candidate
 * through the clip manager, and onCutComplete returns the clip to its source range.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.extractVideo.VideoFrameManager;
import com.jalralin.instashot.common.ClipTimeUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.VideoThumbnailCache2;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

class VideoTrimDelegate extends BaseCutDelegate {
    /**
     * May be null; every use checks it first.
     */
    VideoFrameManager extractor;

    VideoTrimDelegate(Context context, PresenterContract2 presenterContract, boolean isTrimMode) {
        super(context, presenterContract, isTrimMode);
        // init runs only when an instance exists.
        extractor = VideoFrameManager.getInstance();
        if (extractor != null) {
            extractor.init(context);
        }
    }

    private void seekByDelta(long deltaTime) {
        // deltaTime is measured from the clip's trim start. Example: trim start 2,000,000, clip
        // start 1,000,000 and delta 500,000 seek the timeline to 1,500,000, and the playhead takes
        // the ratio of 2,500,000.
        seekTimeline(timelineClip.getTrimStartTime() + deltaTime - timelineClip.getStartTime());

        view.setPlayheadProgress(timeToRatio(timelineClip, timelineClip.getTrimStartTime() + deltaTime));
    }

    private boolean hasTrimChanged() {
        // True when the clip's range differs from its source range; this enables reset.
        return timelineClip.getStartTime() != timelineClip.getSourceStartTime()
                || timelineClip.getEndTime() != timelineClip.getSourceEndTime();
    }

    private boolean isTrimRangeChanged() {
        // True when the candidate range differs from the clip's current range.
        return currentCutStartTime != timelineClip.getStartTime()
                || currentCutEndTime != timelineClip.getEndTime();
    }

    private void seekByScroll() {
        // The host position is scaled by speed into source time. Example: 1,000,000 at speed 2
        // gives 2,000,000; negative values are clamped to 0.
        long time = (long) (host.getSeekPositionUs() * timelineClip.getSpeed());
        if (time >= 0) {
            seekByDelta(time);
            seekPlayerTime(time, true, true);
        } else {
            seekByDelta(0);
            seekPlayerTime(0, true, true);
        }
    }

    @Override
    public void seekToPosition(long positionUs) {
        // Shifts the position by the difference between this clip's trim start and the current
        // clip's.
        super.seekToPosition(positionUs + (timelineClip.getTrimStartTime() - getCurrentClip().getTrimStartTime()));
    }

    @Override
    public void onSelectChanged() {
        if (timelineClip == null) {
            AppLogger.logError("VideoTrimDelegate", "mCurrentCutClip failed, mCurrentCutClip == null");
            return;
        }
        // Playback stops before slot 0 gets the clip's property with no overlap and noTrackCross
        // off.
        player.pause();

        VideoClipProperty property = timelineClip.getProperty();
        property.overlapDuration = 0L;
        property.noTrackCross = false;
        player.setClipProperty(0, property);

        // Slot 0 is then released and the playhead follows the host's scroll position, after which
        // the view is refreshed from the candidate range.
        releaseClip(0);
        seekByScroll();

        view.setResetEnabled(hasTrimChanged());
        view.setRangeChanged(isTrimRangeChanged());
        view.setStartProgress(timeToRatio(timelineClip, currentCutStartTime));
        view.setEndProgress(timeToRatio(timelineClip, currentCutEndTime));

        notifyTrimChanged(true);
        notifyTrimChanged(false);

        // The range length passed on is never negative.
        seekToScaledTime(Math.max(currentCutEndTime - currentCutStartTime, 0L));
        seekTimeline(currentCutPositionUs - timelineClip.getStartTime());
    }

    @Override
    void updateCurrentIndex() {
        super.updateCurrentIndex();

        // A new selection starts the candidate at the clip's trim range, with the playhead at its
        // start.
        currentCutStartTime = timelineClip.getTrimStartTime();
        currentCutEndTime = timelineClip.getTrimEndTime();
        currentCutPositionUs = timelineClip.getTrimStartTime();
    }

    @Override
    public boolean isEditable() {
        // The divisor is 100,000 µs (0.1 s), and integer division truncates. True when the clip
        // lasts at least 0.1 s and so does the cut range.
        return timelineClip.getDuration() / (TimeUnit.SECONDS.toMicros(1) / 10) >= 1 &&
                (currentCutEndTime - currentCutStartTime) / (TimeUnit.SECONDS.toMicros(1) / 10) >= 1;
    }

    @Override
    public void onCutComplete() {
        // Puts the clip back to its full source range; when it already has that range, only
        // playback is paused.
        if (timelineClip == null) {
            return;
        }
        if (player != null) {
            player.pause();
        }
        if (timelineClip.getSourceStartTime() == timelineClip.getStartTime() &&
                timelineClip.getSourceEndTime() == timelineClip.getEndTime()) {
            return;
        }

        // reset comes first, then the source times are written to the clip and to slot 0, and the
        // host gets mediaClip as its current clip.
        timelineClip.reset();
        timelineClip.setStartTime(timelineClip.getSourceStartTime());
        timelineClip.setEndTime(timelineClip.getSourceEndTime());
        applyClipRange(0, timelineClip.getSourceStartTime(), timelineClip.getSourceEndTime());
        host.setCurrentClip(mediaClip);

        // Candidate and playhead are set to the source range, so the view shows no change.
        currentCutStartTime = timelineClip.getSourceStartTime();
        currentCutEndTime = timelineClip.getSourceEndTime();
        currentCutPositionUs = currentCutStartTime;

        seekPlayerTime(0L, false, false);

        view.setPlayheadProgress(0);
        view.setClip(timelineClip);
        view.setResetEnabled(false);
        view.setRangeChanged(isTrimRangeChanged());
        view.setStartProgress(timeToRatio(timelineClip, currentCutStartTime));
        view.setEndProgress(timeToRatio(timelineClip, currentCutEndTime));

        seekToScaledTime(Math.max(currentCutEndTime - currentCutStartTime, 0L));

        notifyTrimChanged(true);
        notifyTrimChanged(false);

        seekTimeline(currentCutPositionUs - timelineClip.getStartTime());
    }

    @Override
    public void pauseAll() {
        super.pauseAll();

        // After pausing, slot 0 gets the clip's own start and end again, replacing the candidate
        // range that postRunnable previewed.
        VideoClipProperty property = timelineClip.getProperty();
        property.startTime = timelineClip.getStartTime();
        property.endTime = timelineClip.getEndTime();
        player.setClipProperty(0, property);
    }

    @Override
    public void onReset() {
        super.onReset();

        // The player position is relative to the trim start.
        seekPlayerTime(currentSeekPositionUs - timelineClip.getTrimStartTime(), true, true);
    }

    @Override
    public boolean isValid() {
        if (timelineClip == null) {
            return false;
        }
        // The position is read before pause and stop so the timeline can return to it; the
        // candidate range is then applied to the clip at currentClipIndex.
        long currentPositionUs = player.getCurrentPosition();
        player.pause();
        clearPendingClip();

        player.stop();
        applyClipRange(currentClipIndex, currentCutStartTime, currentCutEndTime);
        // The other clips go back on the player once the range has moved the later ones.
        prepareClips(Collections.singletonList(currentClipIndex));
        clipManager.refreshClip(currentClipIndex);

        seekRunnable.run();
        view.hideLoadingDialog();

        // Progress returns to the position read at the start.
        updateClipProgress(currentClipIndex, currentPositionUs);
        view.setCurrentTimeText(TimeFormatUtils.formatPreciseTime(host.getPosition()));

        // The thumbnail fits a 72 dp square and keeps the clip's width to height ratio.
        int dimensionPadding = AppUtils.dpToPxInt(context, 72);
        ImageSize thumbnailSize = CellItemHelper.calcThumbnailSize(dimensionPadding, dimensionPadding,
                timelineClip.getWidth() / (float) timelineClip.getHeight());
        VideoThumbnailCache2.loadThumbnail(context, timelineClip, thumbnailSize.getWidth(), thumbnailSize.getHeight());
        // Returns false only when there is no clip.
        return true;
    }

    @Override
    public void onSelectionCleared() {
        host.setDuration(-1L);
        // The clip manager gets the current clip's trim range, not the candidate, when the
        // selection is cleared.
        clipManager.updateClipRange(timelineClip, getCurrentClip().getTrimStartTime(), getCurrentClip().getTrimEndTime());
    }

    @Override
    public void setSpeed(float value) {
        // value is a ratio between the clip's start and end. The player seeks only when an
        // extractor exists and tryDecodeClip returns false; the timeline moves in either case.
        currentSeekPositionUs = ClipTimeUtils.ratioToTime(timelineClip.getStartTime(), timelineClip.getEndTime(), value);
        if (extractor != null && !extractor.tryDecodeClip(timelineClip)) {
            seekPlayerTime(currentSeekPositionUs - timelineClip.getTrimStartTime(), false, false);
        }

        seekTimeline(currentSeekPositionUs - timelineClip.getStartTime());
    }

    @Override
    public float computeSpeed(double value, boolean rotate) {
        // rotate true moves the start handle and false the end handle. The returned value is the
        // ratio, changed only when the minimum range clamps the time.
        float speed = (float) value;
        if (rotate) {
            currentCutStartTime = ClipTimeUtils.ratioToTime(timelineClip.getStartTime(), timelineClip.getEndTime(), value);
            // Enforces a minimum cut of one second of output, which is 1,000,000 µs times speed in
            // source time. Example: speed 2 needs 2,000,000 µs. The start is kept at or after the
            // clip start.
            if ((currentCutEndTime - currentCutStartTime) / (float) timelineClip.getSpeed() < 1000000L) {
                currentCutStartTime = Math.max(timelineClip.getStartTime(), currentCutEndTime - (long) (timelineClip.getSpeed() * 1000000L));
                speed = ClipTimeUtils.timeToRatio(currentCutStartTime, timelineClip.getStartTime(), timelineClip.getEndTime());
            }

            // The playhead follows whichever handle moved.
            currentCutPositionUs = currentCutStartTime;
        } else {
            //移动右侧的时候计算出最小的区间
            currentCutEndTime = ClipTimeUtils.ratioToTime(timelineClip.getStartTime(), timelineClip.getEndTime(), value);
            if ((currentCutEndTime - currentCutStartTime) / (float) timelineClip.getSpeed() < 1000000L) {
                // The end is capped at the clip end. The returned ratio is recomputed to match the
                // clamped time.
                currentCutEndTime = (long) Math.min(timelineClip.getEndTime(), currentCutStartTime + timelineClip.getSpeed() * 1000000L);
                // Example: start 3,000,000, speed 1 and clip end 3,500,000 cap the end at
                // 3,500,000, so near the clip end the range can stay under one second.
                speed = ClipTimeUtils.timeToRatio(currentCutEndTime, timelineClip.getStartTime(), timelineClip.getEndTime());
            }
            currentCutPositionUs = currentCutEndTime;
        }

        if (extractor != null && !extractor.tryDecodeClip(timelineClip)) {
            seekPlayerTime(currentCutPositionUs - timelineClip.getStartTime(), false, false);
        }

        view.setRangeChanged(isTrimRangeChanged());

        // Only the moved handle is reported.
        notifyTrimChanged(rotate);

        seekToScaledTime(Math.max(currentCutEndTime - currentCutStartTime, 0L));
        seekTimeline(currentCutPositionUs - timelineClip.getStartTime());

        return speed;
    }

    @Override
    public void postRunnable(Runnable runnable, boolean isTrimMode) {
        super.postRunnable(runnable, isTrimMode);

        // The player previews the candidate range; the clip keeps its range, which the handles'
        // ratios refer to, until isValid applies the candidate.
        VideoClipProperty property = timelineClip.getProperty();
        property.startTime = currentCutStartTime;
        property.endTime = currentCutEndTime;
        player.setClipProperty(0, property);
        // In trim mode the player goes to the candidate's start, otherwise to its end, both
        // measured from the candidate start.
        seekPlayerTime(isTrimMode ? 0L : currentCutEndTime - currentCutStartTime, true, true);
    }

    @Override
    public void updateClipDuration(MediaClip clip, long duration) {
        // Converts to source time. Example: 1,000,000 at speed 2 becomes 2,000,000. The playhead
        // moves only while the host is not seeking.
        duration *= clip.getSpeed();

        if (!host.isSeeking()) {
            // Same mapping as seekByDelta, with the scaled duration as the delta.
            seekTimeline(timelineClip.getTrimStartTime() + duration - timelineClip.getStartTime());

            view.setPlayheadProgress(timeToRatio(timelineClip, timelineClip.getTrimStartTime() + duration));
        }
    }

}
