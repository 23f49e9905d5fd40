/*
 * Lets the user place and remove marks on a clip while it plays, and jump between them. A
 * TimestampSnapper built in onCreate from currentClip.markers tests whether a time is free of
 * marks. It also adds, snaps and removes marks, and finds the next or previous one. markTimestamps
 * holds a copy of the markers taken in onCreate, and prepareAndSeek hands that copy back to the
 * snapper before closing. markHelper exists only after onCreate has run with a non-null clip, and
 * the other mark methods use it.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.data.MusicEvent;
import com.jalralin.instashot.data.WaveformCache;
import com.jalralin.instashot.fragment.video.VideoAudioMarkFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.widget.WaveTrackSeekBar;
import com.jalralin.mvp.view.AudioClipView;
import com.jalralin.track.utils.TimestampSnapper;
import com.jalralin.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoAudioMarkPresenter extends AbstractClipPresenter<AudioClipView> {

    /**
     * Subtracted from the player position in toggleMark only while the player is playing: 1000000
     * becomes 976500 before conversion and snapping.
     */
    private long markOffset = 23500L;
    private List<Long> markTimestamps = new ArrayList<>();
    private MarkSeekTask markTask;
    private TimestampSnapper markHelper;

    public VideoAudioMarkPresenter(@NonNull AudioClipView audioClipView) {
        super(audioClipView);
    }

    /**
     * Deferred seek of the clip view to a newly added mark. toggleMark posts it 100 ms ahead and
     * cancels any previous one; getStepIcon also cancels it.
     */
    class MarkSeekTask implements Runnable {
        private long time;
        MarkSeekTask(long time) { this.time = time; }

        @Override
        public void run() {
            ((AudioClipView) VideoAudioMarkPresenter.this.view).seekClip(this.time);

        }
    }

    @Override
    public boolean hasRestorableWorkspace() {
        startProgressUpdate();
        view.removeFragment(VideoAudioMarkFragment.class);
        return true;
    }

    /**
     * Passes the snapper the marker list copied in onCreate, then restarts progress updates and
     * removes the fragment.
     */
    public boolean prepareAndSeek() {
        markHelper.setTimestamps(markTimestamps);
        return hasRestorableWorkspace();
    }

    @Override
    protected void seekToClipTime(long clipStamp) {
        view.setClipTime(clipStamp);
        view.seekClip(updateProgressUi(clipStamp));
        long relativeTime = toRelativePosition(clipStamp);
        view.showClipPath(TimeFormatUtils.formatPreciseTime(Math.max(0, relativeTime)));
    }

    @Override
    public String getTag() {
        return "VideoAudioMarkPresenter";
    }

    /**
     * Cancels any pending mark seek. It then returns the flag icon when the stamp is clear of
     * marks (toggleMark would add one there) and the delete icon otherwise (toggleMark would
     * remove the nearby one).
     */
    public int getStepIcon(long stamp) {
        mainHandler.removeCallbacks(markTask);
        return markHelper.isClearOfPoints(stamp) ? R.drawable.icon_step_flag : R.drawable.icon_step_delete;
    }

    public WaveTrackSeekBar.OnTrackSeekListener createSeekListener() {
        return new WaveTrackSeekBar.OnTrackSeekListener() {
            @Override
            public void onStartTrackingTouch(View view, long stamp) {
                playbackStopped = true;
                VideoAudioMarkPresenter.this.videoPlayer.pause();
                VideoAudioMarkPresenter.this.view.setSeeking(false);
            }

            @Override
            public void onProgressChanged(View view, long stamp) {
                updateTimeline(stamp, false, false);
                seekToClipTime(stamp);
            }

            @Override
            public void onStopTrackingTouch(View view, long stamp) {
                playbackStopped = false;
                VideoAudioMarkPresenter.this.view.setSeeking(true);
                updateTimeline(stamp, true, true);
                seekToClipTime(stamp);
            }
        };
    }

    @Override
    public void onCreate(Intent intent, @Nullable Bundle args, @Nullable Bundle previousState) {
        super.onCreate(intent, args, previousState);
        if (currentClip == null) return;

        // The snapper and the copy are both built from the clip's markers; leaving early on a null
        // clip leaves markHelper unset.
        markHelper = new TimestampSnapper(currentClip.markers);
        markTimestamps.addAll(currentClip.markers);

        view.setDurationText(TimeFormatUtils.formatPreciseTime(currentClip.getDuration()));

        long seekTime;
        if (hasSavedState) {
            seekTime = restorePositionUs;
        } else {
            seekTime = videoPlayer.getCurrentPosition();
            long startTime = currentClip.getStartTime();
            long endTime = currentClip.getEndTime();
            if (startTime > seekTime || seekTime > endTime) {
                seekTime = startTime;
            }
        }

        updateTimeline(seekTime, true, true);
        seekToClipTime(seekTime);
        view.showClipRange(currentClip, clipManager.getTotalDuration(), seekTime);
        // Mark controls are enabled only while the clip has at least one marker; toggleMark
        // re-evaluates this after each change.
        view.setClipEnabled(currentClip.markers.size() > 0);
        view.showClipPath(TimeFormatUtils.formatPreciseTime(toRelativePosition(seekTime)));

        WaveformCache.INSTANCE.addListener(new Consumer<MusicEvent>() {
            @Override
            public void accept(MusicEvent event) {
                WaveformCache.INSTANCE.removeListener(this);
                if (view.isRemoving()) {
                    return;
                }
                ThreadUtils.runOnUiThread(() -> {
                    view.showClipThumb(event.waveform, currentClip);
                });
            }
        });

        String path = currentClip.path;
        byte[] thumbnail = WaveformCache.INSTANCE.getWaveform(
                path, 0, currentClip.duration, currentClip.duration);
        if (thumbnail != null) view.showClipThumb(thumbnail, currentClip);
    }

    public void toggleMark() {
        // Nothing happens while the player is idle.
        if (isPlayerIdle()) {
            return;
        }
        long timestamp = videoPlayer.getCurrentPosition();
        if (videoPlayer.isPlaying()) {
            timestamp -= markOffset;
        }
        // The adjusted position passes through updateProgressUi, the same conversion
        // seekToClipTime uses before seekClip, so marks are tested in the same units.
        timestamp = updateProgressUi(timestamp);
        // At a clear spot, the mark is added and the view seek is deferred by 100 ms, replacing
        // any pending one. Otherwise the mark nearest the position, as snapTime finds it, is
        // removed and the view seeks at once.
        if (markHelper.isClearOfPoints(timestamp)) {
            markHelper.addTimestamp(timestamp);
            mainHandler.removeCallbacks(markTask);
            mainHandler.postDelayed(markTask = new MarkSeekTask(timestamp), 100L);
        } else {
            long snappedStamp = markHelper.snapTime(timestamp);
            markHelper.removeTimestamp(snappedStamp);
            view.seekClip(timestamp);
        }
        // The video panel is hidden on all devices except low-end ones.
        if (!DeviceUtils.isLowEndDevice()) view.hideVideoPanel();
        view.setClipEnabled(currentClip.markers.size() > 0);
    }

    public void seekToNextMark() {
        long timestamp = updateProgressUi(videoPlayer.getCurrentPosition());
        // A sentinel result means there is no next mark, and nothing moves.
        long nextStamp = markHelper.advanceSnap(timestamp);
        if (TimestampSnapper.isSentinel(nextStamp)) {
            return;
        }
        // A mark closer than 50000 is treated as the one under the playhead, and the search is
        // repeated from 50000 further on; a sentinel then also stops the jump.
        if (Math.abs(timestamp - nextStamp) < 50000) {
            nextStamp = markHelper.advanceSnap(timestamp + 50000);
        }
        if (TimestampSnapper.isSentinel(nextStamp)) {
            return;
        }
        VideoClip clip = this.currentClip;
        // Marks more than 100000 past cutEndTime are ignored. A mark is mapped onto the timeline
        // as startTime + (mark - cutStartTime): startTime 3000000, cutStartTime 1000000 and mark
        // 1500000 give 3500000.
        if (nextStamp > clip.cutEndTime + 100000.0) {
            return;
        }
        long offset = nextStamp - clip.cutStartTime;

        long clipStamp = clip.startTime + offset;

        videoPlayer.pause();
        updateTimeline(clipStamp, true, true);
        seekToClipTime(clipStamp);
        view.setClipTime(clipStamp);
    }

    public void seekToPrevMark() {
        long timestamp = updateProgressUi(videoPlayer.getCurrentPosition());
        long prevStamp = markHelper.previousSnap(timestamp);
        if (TimestampSnapper.isSentinel(prevStamp)) {
            return;
        }
        if (Math.abs(timestamp - prevStamp) < 50000) {
            prevStamp = markHelper.previousSnap(timestamp - 50000);
        }
        if (TimestampSnapper.isSentinel(prevStamp)) {
            return;
        }
        VideoClip clip = this.currentClip;
        // Mirrors seekToNextMark: marks more than 100000 before cutStartTime are ignored, and the
        // same start-offset mapping places the target.
        if (prevStamp < clip.cutStartTime - 100000.0) {
            return;
        }
        long offset = prevStamp - clip.cutStartTime;
        long clipStamp = clip.startTime + offset;

        videoPlayer.pause();
        updateTimeline(clipStamp, true, true);
        seekToClipTime(clipStamp);
        view.setClipTime(clipStamp);
    }
}
