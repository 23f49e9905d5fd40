/*
 * Edits the volume of the current clip held by AbstractClipPresenter and keeps the pip views, time
 * labels and waveform in step with the shared video player. The views work in whole percent and
 * the clip stores a float, so 100 means 1.0. A volume change reaches playback only when
 * ClipHelper.syncWithPlayer pushes the clip to the player; updateTimeline and resumeOrRestart then
 * continue from the current position. Clips of clipType 2 use a 200 scale and all others 100.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.common.ClipHelper;
import com.jalralin.instashot.data.MusicEvent;
import com.jalralin.instashot.data.WaveformCache;
import com.jalralin.instashot.fragment.video.VideoAudioVolumeFragment;
import com.jalralin.instashot.widget.WaveTrackSeekBar;
import com.jalralin.mvp.view.PipView;
import com.jalralin.utils.TimeFormatUtils;

public class VideoAudioVolumePresenter extends AbstractClipPresenter<PipView> {
    public VideoAudioVolumePresenter(@NonNull PipView view) {
        super(view);
    }

    @Override
    protected void seekToClipTime(long positionUs) {
        view.setPipTime(positionUs);
        view.showPipPath(TimeFormatUtils.formatPreciseTime(Math.max(0L, toRelativePosition(positionUs))));
    }

    @Override
    public String getTag() {
        return "VideoAudioVolumePresenter";
    }

    @Override
    public boolean hasRestorableWorkspace() {
        // Commits by restarting progress updates, closing the fragment and releasing the clip
        // manager.
        startProgressUpdate();
        view.removeFragment(VideoAudioVolumeFragment.class);
        clipManager.release();
        return true;
    }

    public void setVolumeProgress(int progress) {
        // Example: progress 50 stores 0.5; the player is not updated here, and restoreAndRefresh
        // pushes the value later.
        currentClip.volume = toVolumeFloat(progress);
        view.setPipVisible(progress > 0, currentClip.clipType);
    }

    public boolean prepareAndSeek() {
        return hasRestorableWorkspace();
    }

    public WaveTrackSeekBar.OnTrackSeekListener createWaveSeekListener() {
        return new WaveTrackSeekBar.OnTrackSeekListener() {
            @Override
            public void onStopTrackingTouch(View v, long position) {
                // Clears the stopped flag that onStartTrackingTouch set and seeks the timeline to
                // where the drag ended.
                playbackStopped = false;
                view.setLoadingVisible(true);
                updateTimeline(position, true, true);
                seekToClipTime(position);
            }

            @Override
            public void onStartTrackingTouch(View v, long position) {
                // Marks playback as stopped and pauses the player for the length of the drag.
                playbackStopped = true;
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
                view.setLoadingVisible(false);
            }

            @Override
            public void onProgressChanged(View v, long position) {
                // Mid-drag updates pass false for both updateTimeline flags, unlike the final seek
                // on release.
                updateTimeline(position, false, false);
                seekToClipTime(position);
            }
        };
    }

    public void pausePlayback() {
        videoPlayer.pause();
    }

    public void restoreAndRefresh() {
        // Pushes the clip's current volume to the player and continues playback from the player's
        // position.
        ClipHelper.syncWithPlayer(videoPlayer, currentClip, clipManager.getTotalDuration());
        updateTimeline(videoPlayer.getCurrentPosition(), true, true);
        resumeOrRestart();
    }

    public void toggleMute() {
        if (currentClip != null) {
            // The player is paused first so the position read next is where playback resumes after
            // the sync.
            videoPlayer.pause();

            long currentPosition = videoPlayer.getCurrentPosition();

            // Any volume above zero mutes; a muted clip returns to 2.0 with layer 200 for clipType
            // 2 and to 1.0 with layer 100 otherwise, not to its earlier volume.
            if (currentClip.volume > 0.0F) {
                currentClip.volume = 0.0F;
                view.setPipLayer(0);
                view.setPipVisible(false, currentClip.clipType);
            } else {
                if (currentClip.clipType == 2) {
                    currentClip.volume = 2.0F;
                    view.setPipLayer(200);
                } else {
                    currentClip.volume = 1.0F;
                    view.setPipLayer(100);
                }
                view.setPipVisible(true, currentClip.clipType);
            }
            ClipHelper.syncWithPlayer(videoPlayer, currentClip, clipManager.getTotalDuration());
            updateTimeline(currentPosition, true, true);
            resumeOrRestart();
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        if (currentClip == null) {
            return;
        }

        // Uses the same 200 or 100 scale that toggleMute restores to.
        if (currentClip.clipType == 2) {
            view.setPipIndex(200);
        } else {
            view.setPipIndex(100);
        }

        if (stopProgressUpdate() == null) {
            return;
        }

        // Example: volume 0.75 shows as 75 percent.
        view.setPipLayer(toPercent(currentClip.volume));
        view.setPipVisible(currentClip.volume > 0.0F, currentClip.clipType);
        view.showPipDuration(TimeFormatUtils.formatPreciseTime(currentClip.getDuration()));

        long currentPosition;

        // A saved position is used as is; otherwise the player's position is kept only if it falls
        // inside the clip, e.g. a clip from 2,000,000 to 5,000,000 with the player at 6,000,000
        // starts at 2,000,000.
        if (hasSavedState) {
            currentPosition = restorePositionUs;
        } else {
            currentPosition = videoPlayer.getCurrentPosition();

            long startPos = currentClip.getStartTime();
            long endPos = currentClip.getEndTime();

            if (startPos > currentPosition || currentPosition > endPos) {
                currentPosition = startPos;
            }
        }

        updateTimeline(currentPosition, true, true);
        seekToClipTime(currentPosition);
        view.showPipRange(currentClip, clipManager.getTotalDuration(), currentPosition);
        view.showPipPath(TimeFormatUtils.formatPreciseTime(toRelativePosition(currentPosition)));

        // One-shot waveform listener, as in the trim screen: it removes itself, skips a view being
        // removed and draws on the UI thread; a cached waveform is drawn right away below.
        WaveformCache.INSTANCE.addListener(new Consumer<MusicEvent>() {
            @Override
            public void accept(final MusicEvent event) {
                WaveformCache.INSTANCE.removeListener(this);

                if (view.isRemoving()) {
                    return;
                }

                // 使用主线程绘制图片
                ThreadUtils.runOnUiThread(() -> {
                    view.showPipThumb(event.waveform, currentClip);
                });
            }
        });
        byte[] data = WaveformCache.INSTANCE.getWaveform(
                currentClip.path, 0L, currentClip.duration, currentClip.duration);
        if (data != null) {
            view.showPipThumb(data, currentClip);
        }
    }

    private int toPercent(float volume) {
        // The cast truncates, so 0.999 becomes 99 rather than 100.
        return (int)(volume * 100.0F);
    }

    private float toVolumeFloat(int progress) {
        return progress * 1.0f / 100.0F;
    }
}
