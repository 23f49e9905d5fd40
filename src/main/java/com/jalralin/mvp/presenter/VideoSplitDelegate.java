/*
 * Delegate for splitting one timeline clip at cut points chosen by the user. All times are in
 * microseconds. onSelectChanged enters split mode with the cut at the middle, and computeSpeed
 * moves the cut as the slider changes while keeping at least one second of playback from each clip
 * edge. isValid then applies the split through splitClips, duplicating and inserting clips in both
 * the clip manager and the player. Split progress, indicator progress and the list of split
 * percents survive recreation through saveState and restoreState, the percents as JSON.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.extractVideo.VideoFrameManager;
import com.jalralin.instashot.common.ClipTimeUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.widget.SplitSegment;
import com.jalralin.utils.TimeFormatUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

class VideoSplitDelegate extends BaseCutDelegate {
    /**
     * Indicator position as a fraction of the clip, derived with timeToProgress in
     * updateClipDuration.
     */
    private float indicatorProgress = 0.5f;
    VideoFrameManager videoExtractor;
    /**
     * Set to false in onSelectChanged for clips of two seconds or less. computeSpeed then pins the
     * cut to the clip start.
     */
    private boolean canSplit = true;

    VideoSplitDelegate(Context context, PresenterContract2 host, boolean fromTimeline) {
        super(context, host, fromTimeline);
        videoExtractor = VideoFrameManager.getInstance();
        if (videoExtractor != null) {
            videoExtractor.init(context);
        }
    }

    /**
     * Cut position measured from the clip start, for example a clip starting at 10,000,000 with
     * the cut at 12,500,000 gives 2,500,000.
     */
    private long getRelativeTime() {
        return this.currentCutPositionUs - this.timelineClip.getStartTime();
    }

    /**
     * Absolute time at progress 0.5 between the clip's start and end.
     */
    private long getMidTime() {
        return ClipTimeUtils.progressToTime(this.timelineClip.getStartTime(), this.timelineClip.getEndTime(), 0.5);
    }

    /**
     * A missing indicator value restores as 0, while a missing split progress restores as 0.5.
     * Malformed split JSON is printed and otherwise ignored, leaving the view's splits unchanged.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        indicatorProgress = savedInstanceState.getFloat("IndicatorProgress", 0);
        float splitProgress = savedInstanceState.getFloat("SplitProgress", 0.5f);
        currentCutPositionUs = ClipTimeUtils.progressToTime(timelineClip.getStartTime(), timelineClip.getEndTime(), splitProgress);
        view.setSplitProgress(splitProgress);
        view.setIndicatorProgress(indicatorProgress);
        String splits = savedInstanceState.getString("Splits");
        if (!TextUtils.isEmpty(splits)) {
            try {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<List<Float>>() {
                }.getType();
                List<Float> percents = gson.fromJson(splits, type);
                view.setSplitPercents(percents);
                view.setHasSplits(percents.size() > 0);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Writes the keys that restoreState reads. A failure to serialize the percents only drops
     * "Splits".
     */
    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        float percent = view.getSplitProgress();
        outState.putFloat("SplitProgress", percent);
        outState.putFloat("IndicatorProgress", indicatorProgress);
        try {
            Gson gson = new Gson();
            String percents = gson.toJson(view.getSplitPercents());
            outState.putString("Splits", percents);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses playback and hands player index 0 this clip's own start and end, with no overlap. It
     * then resets the view to split mode with no splits and a cut range of 0 to the clip duration,
     * and seeks the player, indicator and timeline.
     */
    @Override
    public void onSelectChanged() {
        if (timelineClip == null) {
            AppLogger.logError("VideoSplitDelegate", "enterCut failed, mCurrentCutClip == null");
            return;
        }

        player.pause();

        VideoClipProperty property = timelineClip.toVideoClipProperty();

        property.startTime = timelineClip.getStartTime();
        property.endTime = timelineClip.getEndTime();
        property.overlapDuration = 0;
        property.noTrackCross = false;

        player.updateClipProperty(0, property);

        releaseClip(0);

        // setup cut start time(clip time)
        long startTimeRelative = getRelativeTime();

        view.setIndicatorProgress(indicatorProgress);
        view.setSplitMode(true);
        view.setHasSplits(false);
        view.setCutTime(true, 0);
        view.setCutTime(false, timelineClip.getDuration());

        // Half the clip length; for example a 1,800,000 clip gives 900,000, so split and indicator
        // both start at 0 and splitting is disabled.
        long halfDuration = (timelineClip.getEndTime() - timelineClip.getStartTime()) / 2;
        // Clips of up to two seconds are not split in the middle
        if (halfDuration <= 1000000L) {
            view.setSplitProgress(0);
            indicatorProgress = 0;
            canSplit = false;
            startTimeRelative = 0;
            halfDuration = 0;
        }

        // The player seek comes first, then the indicator, then the half-duration seek flag and
        // finally the timeline, all from the same relative time.
        seekPlayerTime(startTimeRelative, true, true);
        view.setIndicatorProgress(indicatorProgress);
        seekWithFlag(halfDuration, false);
        seekTimeline(startTimeRelative);
    }

    @Override
    public void onSelectionCleared() {
        view.resetSplits();
    }

    /**
     * Changing the clip index moves the cut back to the new clip's middle.
     */
    @Override
    void updateCurrentIndex() {
        super.updateCurrentIndex();
        currentCutPositionUs = getMidTime();
    }

    /**
     * True when the cut is at least one second of playback time from the clip's start and end. The
     * distance is divided by speed, so 1,500,000 at speed 2 is 0.75 s.
     */
    @Override
    public boolean isEditable() {
        long head = currentCutPositionUs - timelineClip.getStartTime();
        float speed = timelineClip.getSpeed();
        boolean nearEdge = head / speed / TimeUnit.SECONDS.toMicros(1L) < 1.0f;
        if (!nearEdge) {
            // The tail distance is checked only when the head is far enough. Either distance is
            // measured in playback time.
            long tail = timelineClip.getEndTime() - currentCutPositionUs;
            speed = timelineClip.getSpeed();
            nearEdge = tail / speed / TimeUnit.SECONDS.toMicros(1L) < 1.0f;
        }
        return !nearEdge;
    }

    /**
     * Returns the cut to the clip's middle, clears all split marks and seeks player and timeline
     * there.
     */
    @Override
    public void onCutComplete() {
        VideoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.pause();
        }
        currentCutPositionUs = getMidTime();
        long startTimeRelative = getRelativeTime();
        seekPlayerTime(startTimeRelative, true, true);
        view.resetSplits();
        view.setHasSplits(false);
        seekTimeline(startTimeRelative);
    }

    /**
     * Seeks the player to the stored seek position, made relative to the clip start.
     */
    @Override
    public void onReset() {
        super.onReset();
        long absoluteTime = currentSeekPositionUs;
        seekPlayerTime(absoluteTime - timelineClip.getStartTime(), true, true);
    }

    /**
     * Turns each segment into a clip, in segment order. The first segment reuses the original clip
     * and is updated in the player at its index. Later segments are duplicates inserted at
     * currentClipIndex + i and added to the player, with the total duration redisplayed after
     * each. Only the last segment gets startClipInfo back; the others have their transition reset,
     * and the first one's transition duration is set to 0.
     */
    private void splitClips(List<SplitSegment> segments) {
        player.pause();

        long startClip = timelineClip.getStartTime();
        long endClip = timelineClip.getEndTime();
        for (int i = 0; i < segments.size(); i++) {
            SplitSegment splitCut = segments.get(i);

            long startCut = ClipTimeUtils.progressToTime(startClip, endClip, splitCut.startProgress);
            long endCut = ClipTimeUtils.progressToTime(startClip, endClip, splitCut.endProgress);

            int newClipIndex = this.currentClipIndex + i;
            MediaClip target;

            if (i == 0) {
                target = timelineClip;
            } else {
                target = timelineClip.duplicate();
            }

            if (i == segments.size() - 1) {
                target.updateInfo(startClipInfo);
            } else {
                target.getTransition().reset();
            }
            if (target != timelineClip) {
                clipManager.insertClip(newClipIndex, target);
            }

            clipManager.updateClipTime(target, startCut, endCut, false);
            // The flag tells pixelDiff whether this is the last segment.
            pixelDiff.onClipSplit(target, newClipIndex, i + 1 == segments.size());

            target.setCutStartTime(startCut);
            target.setCutEndTime(endCut);

            if (i == 0) {
                target.getTransition().setDuration(0);
                player.updateClipProperty(this.currentClipIndex, target.toVideoClipProperty());
            } else {
                player.addClip(target, newClipIndex);
                player.updateClipProperty(newClipIndex, target.toVideoClipProperty());
                view.updateTotalDuration(TimeFormatUtils.formatClipTime(clipManager.getTotalDuration()));
            }
        }
    }

    /**
     * Returns false only with no clip. After a real split, the neighbours just before and just
     * after the new run of clips are refreshed. The view then scrolls to currentClipIndex + 1.
     */
    @Override
    public boolean isValid() {
        if (this.timelineClip == null) {
            return false;
        }
        // A cut at an edge does no split: it shows the too-short message, restores the clip and
        // finishes.
        if (!isEditable()) {
            showSpeedToast(timelineClip.getSpeed());
            player.pause();
            clearPendingClip();
            prepareClips(Arrays.asList(new Integer[]{currentClipIndex}));
            view.finishSplit();
            updateClipProgress(currentClipIndex, 0);
            return true;
        }
        view.prepareSplit();
        player.pause();
        clearPendingClip();
        prepareClips(Arrays.asList(new Integer[]{currentClipIndex}));
        player.stop();

        List<SplitSegment> segments = view.getSplitSegments();
        // A single segment means no cut was placed, so only the seek runs.
        if (segments.size() > 1) {
            splitClips(segments);
            refreshClip(this.currentClipIndex - 1);
            refreshClip(this.currentClipIndex + segments.size());
            seekRunnable.run();
            timelineClip.notifyChanged();
        } else {
            seekRunnable.run();
        }
        view.finishSplit();
        updateClipProgress(currentClipIndex + 1, 0);
        view.scrollToClip(currentClipIndex + 1);
        return true;
    }

    /**
     * The value is used as a progress fraction within the clip, not as a playback speed. The
     * player is sought only when tryDecodeClip returns false, while the timeline is always sought.
     */
    @Override
    public void setSpeed(float speed) {
        currentSeekPositionUs = ClipTimeUtils.progressToTime(timelineClip.getStartTime(), timelineClip.getEndTime(), speed);
        VideoFrameManager videoFrameManager = VideoFrameManager.getInstance();
        MediaClip clip = timelineClip;

        if (!videoFrameManager.tryDecodeClip(clip)) {
            seekPlayerTime(currentSeekPositionUs - timelineClip.getStartTime(), false, false);
        }
        seekTimeline(currentSeekPositionUs - timelineClip.getStartTime());
    }

    /**
     * The argument is the slider progress. The cut is clamped to at least 1,000,000 of playback
     * time plus a 1000 margin from each edge, and the adjusted progress is returned. For example,
     * on a clip from 0 to 10,000,000 at speed 1, a cut at 500,000 becomes 1,001,000 and one at
     * 9,500,000 becomes 8,999,000. At speed 2, the minimum source distance doubles to 2,000,000.
     */
    @Override
    public float computeSpeed(double speed, boolean fromUser) {
        float newSpeed = (float) speed;
        currentCutStartTime = ClipTimeUtils.progressToTime(timelineClip.getStartTime(), timelineClip.getEndTime(), speed);
        float offset = (currentCutStartTime - timelineClip.getStartTime()) / timelineClip.getSpeed();
        float minDuration = 1000000;
        if (offset < minDuration) {
            this.currentCutStartTime = (long) (((float) timelineClip.getStartTime()) + (minDuration * timelineClip.getSpeed()) + 1000.0f);
            if (!canSplit) {
                this.currentCutStartTime = timelineClip.getStartTime();
            }
            newSpeed = ClipTimeUtils.timeToProgress(this.currentCutStartTime, timelineClip.getStartTime(), timelineClip.getEndTime());
        }
        if (((float) (timelineClip.getEndTime() - this.currentCutStartTime)) / timelineClip.getSpeed() < minDuration) {
            this.currentCutStartTime = (long) (((float) timelineClip.getEndTime()) - (timelineClip.getSpeed() * minDuration) - 1000.0f);
            newSpeed = ClipTimeUtils.timeToProgress(this.currentCutStartTime, timelineClip.getStartTime(), timelineClip.getEndTime());
        }
        // The clamped time becomes the cut position that getRelativeTime, isEditable and the split
        // use.
        currentCutPositionUs = currentCutStartTime;
        long startTimeRelative = getRelativeTime();
        if (!VideoFrameManager.getInstance().tryDecodeClip(timelineClip)) {
            seekPlayerTime(startTimeRelative, false, false);
        }
        seekWithFlag(this.currentCutStartTime - timelineClip.getStartTime(), false);
        seekTimeline(startTimeRelative);
        return newSpeed;
    }

    /**
     * After the base class posts the runnable, the player is sought back to the current cut.
     */
    @Override
    public void postRunnable(Runnable runnable, boolean force) {
        super.postRunnable(runnable, force);
        seekPlayerTime(getRelativeTime(), true, true);
    }

    /**
     * Scales the out point by the clip speed into source time, for example 1,000,000 at speed 2
     * gives 2,000,000. It then seeks the timeline and moves the indicator there, but not while the
     * host is seeking.
     */
    @Override
    public void updateClipDuration(MediaClip clip, long outPointUs) {
        long outPoint = (long) (outPointUs * clip.getSpeed());
        if (!host.isSeeking()) {
            seekTimeline(outPoint);
            indicatorProgress = ClipTimeUtils.timeToProgress(outPoint + timelineClip.getStartTime(), clip.getStartTime(), clip.getEndTime());
            view.setIndicatorProgress(indicatorProgress);
        }
    }
}
