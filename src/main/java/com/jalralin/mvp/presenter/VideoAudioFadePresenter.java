/*
 * Edits a clip's fade-in and fade-out lengths with two sliders, turning durations into slider
 * steps of 100000 units and back. onCreate sets the slider range to the clip's visible duration,
 * capped at 5000000, and shows the current fades. It chooses a start position and shows the
 * waveform, either from the cache or from a one-shot listener. Slider changes write the fade into
 * currentClip; when ClipHelper.adjustFade reports an adjustment, the other fade's controls are
 * refreshed. seekToFadeIn and seekToFadeOut apply the clip to the player and jump to the point
 * where each fade can be previewed.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.common.ClipHelper;
import com.jalralin.instashot.data.MusicEvent;
import com.jalralin.instashot.data.WaveformCache;
import com.jalralin.instashot.fragment.video.VideoAudioFadeFragment;
import com.jalralin.instashot.widget.WaveTrackSeekBar;
import com.jalralin.mvp.view.VideoClipView;
import com.jalralin.utils.TimeFormatUtils;

public class VideoAudioFadePresenter extends AbstractClipPresenter<VideoClipView> {

    public VideoAudioFadePresenter(@NonNull VideoClipView volumeAjustView) {
        super(volumeAjustView);
    }

    /**
     * Divides by 100000 in float and truncates: 1230000 gives 12.3, then 12. Because of the
     * truncation, framesToMs(12) returns 1200000, not the original value.
     */
    private int msToFrames(long ms) {
        return (int) ((ms * 10f / 1000f) / 1000f);
    }

    /**
     * Inverse of msToFrames: each step is 100000 units, so 50 steps give 5000000.
     */
    private int framesToMs(int frames) {
        return (int) (frames / 10f * 1000 * 1000);
    }

    public boolean prepareAndSeek() {
        return hasRestorableWorkspace();
    }

    /**
     * Restarts progress updates, removes the fade fragment and always returns true; prepareAndSeek
     * simply delegates here.
     */
    @Override
    public boolean hasRestorableWorkspace() {
        startProgressUpdate();
        view.removeFragment(VideoAudioFadeFragment.class);
        return true;
    }

    @Override
    public void onCreate(Intent intent, @Nullable Bundle args, @Nullable Bundle previousState) {
        super.onCreate(intent, args, previousState);
        if (currentClip == null) return;

        long totalDuration = clipManager.getTotalDuration();
        // The part of the clip that runs past the timeline end is excluded: duration 8000000, end
        // 10000000 and total 9000000 give 8000000 + 9000000 - 10000000 = 7000000, which the cap
        // below lowers to 5000000, so the slider maximum is 50.
        long duration = currentClip.getEndTime() > totalDuration ? currentClip.getDuration() + totalDuration - currentClip.getEndTime() : currentClip.getDuration();
        if (duration >= 5000000) {
            duration = 5000000;
        }

        view.setVideoProgress(msToFrames(duration));

        // Posted through ThreadUtils; here the view's volume and speed setters receive the fade-in
        // and fade-out step counts.
        ThreadUtils.runOnUiThread(() -> {
            view.setVideoVolume(msToFrames(currentClip.fadeInDuration));
            view.setVideoSpeed(msToFrames(currentClip.fadeOutDuration));
        });

        view.setDurationText(TimeFormatUtils.formatPreciseTime(currentClip.getDuration()));

        long seekTime;
        // With saved state, playback resumes at restorePositionUs. Otherwise the player position
        // is used, but it falls back to the clip start when outside the clip: start 2000000, end
        // 6000000 and position 7000000 give 2000000.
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
        view.showVideoRange(currentClip, clipManager.getTotalDuration(), seekTime);
        view.showVideoPath(TimeFormatUtils.formatPreciseTime(toRelativePosition(seekTime)));

        // The listener removes itself on its first event, so it runs once. It does nothing while
        // the view is being removed, and otherwise draws the waveform on the UI thread. The
        // synchronous getWaveform lookup below covers a waveform already cached.
        WaveformCache.INSTANCE.addListener(new Consumer<MusicEvent>() {
            @Override
            public void accept(MusicEvent event) {
                WaveformCache.INSTANCE.removeListener(this);
                if (view.isRemoving()) {
                    return;
                }
                ThreadUtils.runOnUiThread(() -> {
                    view.showVideoThumb(event.waveform, currentClip);
                });
            }
        });

        String path = currentClip.path;
        // A null result leaves the waveform to the listener registered above.
        byte[] thumbnail = WaveformCache.INSTANCE.getWaveform(
                path, 0, currentClip.duration, currentClip.duration);
        if (thumbnail != null) view.showVideoThumb(thumbnail, currentClip);
    }

    @Override
    public String getTag() {
        return "VideoAudioFadePresenter";
    }

    public void pauseAudio() {
        videoPlayer.pause();
    }

    public void onLeftTrimChanged(int transitionValue) {
        if (currentClip == null) return;

        // The whole fade-in value is written before adjustFade(true, ...) runs. When adjustFade
        // returns true, the fade-out value has been changed, so the fade-out seek position and
        // slider are refreshed from it.
        long transitionMs = framesToMs(transitionValue);
        currentClip.fadeInDuration = transitionMs;

        if (ClipHelper.adjustFade(true, currentClip, clipManager.getTotalDuration())) {
            view.seekVideo(currentClip.fadeOutDuration);
            view.setVideoSpeed(msToFrames(currentClip.fadeOutDuration));
        }

        view.setVideoDuration(transitionMs);
    }

    public void onRightTrimChanged(int transitionValue) {
        if (currentClip == null) return;

        // Mirrors onLeftTrimChanged: adjustFade(false, ...) returning true means the fade-in was
        // changed, so its duration and slider are refreshed; the view is then seeked to the new
        // fade-out value.
        long transitionMs = framesToMs(transitionValue);
        currentClip.fadeOutDuration = transitionMs;

        if (ClipHelper.adjustFade(false, currentClip, clipManager.getTotalDuration())) {
            view.setVideoDuration(currentClip.fadeInDuration);
            view.setVideoVolume(msToFrames(currentClip.fadeInDuration));
        }

        view.seekVideo(transitionMs);
    }

    @Override
    public void seekToClipTime(long clipStamp) {
        view.setVideoTime(clipStamp);
        long relativeTime = toRelativePosition(clipStamp);
        view.showVideoPath(TimeFormatUtils.formatPreciseTime(Math.max(0, relativeTime)));
    }

    public WaveTrackSeekBar.OnTrackSeekListener createSeekListener() {
        return new WaveTrackSeekBar.OnTrackSeekListener() {
            @Override
            public void onStartTrackingTouch(View view, long stamp) {
                // playbackStopped is set for the whole drag and cleared on release; the player is
                // paused only if it is playing.
                playbackStopped = true;
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
                VideoAudioFadePresenter.this.view.setSeeking(false);
            }

            @Override
            public void onProgressChanged(View view, long stamp) {
                // While dragging, updateTimeline gets false flags; on release it gets true for
                // both, followed by the same seekToClipTime call.
                updateTimeline(stamp, false, false);
                seekToClipTime(stamp);
            }

            @Override
            public void onStopTrackingTouch(View view, long stamp) {
                playbackStopped = false;
                VideoAudioFadePresenter.this.view.setSeeking(true);
                updateTimeline(stamp, true, true);
                seekToClipTime(stamp);
            }
        };
    }

    public void seekToFadeIn() {
        if (currentClip == null) return;

        // The clip is pushed into the player first; then the timeline moves to the clip start, and
        // playback resumes or restarts.
        ClipHelper.applyClip(videoPlayer, currentClip, clipManager.getTotalDuration());
        updateTimeline(currentClip.startTime, true, true);
        resumeOrRestart();
    }

    public void seekToFadeOut() {
        if (currentClip == null) return;

        ClipHelper.applyClip(videoPlayer, currentClip, clipManager.getTotalDuration());
        // Preview starts 2000000 before the fade-out begins, measured from the clip end or the
        // timeline end, whichever is earlier, and never before the clip start: end 10000000, total
        // 9000000, fade-out 1000000 and start 0 give 9000000 - 1000000 - 2000000 = 6000000.
        long endStamp = Math.min(currentClip.getEndTime(), clipManager.getTotalDuration());
        long fadeOutStamp = Math.max(currentClip.startTime, endStamp - currentClip.fadeOutDuration - 2000000L);
        updateTimeline(fadeOutStamp, true, true);
        videoPlayer.start();
    }
}
