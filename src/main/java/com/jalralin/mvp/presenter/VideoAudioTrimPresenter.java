/*
 * Drives a trim screen for one audio clip, picked from AudioClipManager by index, with a private
 * AudioClipPlayer for preview. The cut seek bar reports handle positions as fractions of the
 * clip's full duration; the listener turns them into cutStartTime and cutEndTime in the same units
 * as duration, where 1000000 is one second. Playback plays the whole file, and a 50 ms polling
 * Runnable seeks back to cutStartTime whenever the position reaches cutEndTime, so only the cut
 * range loops. startProgressUpdates and stopProgressUpdates pair posting or removing that poller
 * with starting or pausing the player. hasRestorableWorkspace commits the edited clip, fitted to
 * the video timeline, and closes the fragment.
 */
package com.jalralin.mvp.presenter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipHelper;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.MusicEvent;
import com.jalralin.instashot.data.WaveformCache;
import com.jalralin.instashot.fragment.video.VideoAudioTrimFragment;
import com.jalralin.instashot.widget.AudioEditCutSeekBar;
import com.jalralin.instashot.widget.BaseAudioCutSeekBar;
import com.jalralin.mvp.view.CanvasView;
import com.jalralin.playback.AudioClipPlayer;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.utils.TimeFormatUtils;

public class VideoAudioTrimPresenter extends MultipleClipEditPresenter<CanvasView> implements AudioClipPlayer.PlaybackFinishListener {
    /**
     * Clip being trimmed; the listener writes its cut times directly, and the handle and
     * range-update callbacks read it without a null check, so they rely on it being present.
     */
    private AudioClip musicClip;
    private AudioClipPlayer player;

    /**
     * -1 means no clip chosen yet; only then is the index read from the arguments.
     */
    private int selectedIndex = -1;

    @Override
    public String getTag() {
        return "VideoAudioTrimPresenter";
    }

    public VideoAudioTrimPresenter(@NonNull CanvasView view) {
        super(view);
    }

    private int readSelectedIndex(Bundle savedInstanceState) {
        // A missing bundle or key gives -1, which resolves to no clip.
        return savedInstanceState != null ? savedInstanceState.getInt("Key.Selected.Music.Index", -1) : -1;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        if (selectedIndex == -1) {
            // The index comes from the fragment arguments, not from the saved state.
            selectedIndex = readSelectedIndex(args);
        }

        musicClip = AudioClipManager.getInstance(context).getClip(selectedIndex);

        // Created before the null check so processPause, processDestroy and the progress helpers
        // always find a player, even though only a present clip gets it initialised.
        player = new AudioClipPlayer();
        if (musicClip == null) {
            return;
        }

        player.initPlayer();
        // The whole file from 0 to its duration is loaded; the cut is applied by seeking and by
        // the poller, not by the player range.
        player.addAudioClip(musicClip.path, 0L, musicClip.duration);
        player.seekTo(musicClip.cutStartTime);
        player.setVolume(musicClip.volume);
        player.setFinishListener(this);

        view.showCanvasInfo(musicClip);
        // Handle fractions are cut time over full duration, e.g. cutStartTime 2,000,000 of
        // 8,000,000 gives 0.25.
        view.setCanvasScale(toSeekFraction(musicClip.cutStartTime));
        view.showCanvasPair(TimeFormatUtils.formatPreciseTime(musicClip.cutStartTime), TimeFormatUtils.formatPreciseTime(musicClip.getDuration()));
        view.setCanvasAlpha(toSeekFraction(musicClip.cutStartTime));
        view.setCanvasRotation(toSeekFraction(musicClip.cutEndTime));

        // One-shot listener: it unregisters itself on the first event, skips drawing once the view
        // is being removed, and draws on the UI thread because the event may arrive on another
        // thread.
        WaveformCache.INSTANCE.addListener(new Consumer<MusicEvent>() {
            @Override
            public void accept(final MusicEvent event) {
                WaveformCache.INSTANCE.removeListener(this);

                if (view.isRemoving()) {
                    return;
                }

                // 使用主线程绘制图片
                ThreadUtils.runOnUiThread(() -> {
                    view.showCanvasThumb(event.waveform, musicClip);
                });
            }
        });
        // Asks for the waveform of the full clip; a non-null result is drawn at once, otherwise
        // the listener above draws it when it arrives.
        byte[] data = WaveformCache.INSTANCE.getWaveform(
                musicClip.path, 0L, musicClip.duration, musicClip.duration);
        if (data != null) {
            view.showCanvasThumb(data, musicClip);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public boolean confirm() {
        return hasRestorableWorkspace();
    }

    @Override
    public boolean hasRestorableWorkspace() {
        // Without a clip there is nothing to commit, so the screen just closes.
        if (musicClip == null) {
            view.removeFragment(VideoAudioTrimFragment.class);
            return true;
        }
        // Allowed end is the video's total duration plus the time that the timeline span between
        // the trim handle and the screen centre converts to. Example: total 10,000,000, span
        // 500,000 gives 10,500,000; a clip ending at 11,000,000 gets diff 500,000 and, if its
        // duration is 3,000,000, its cutEndTime drops by 500,000.
        long potentialVideoDuration = MediaClipManager.getInstance(context).getTotalDuration()
                + TimelineLayout.pixelsToDuration(TimelineLayout.getScreenCenterX() - TimelineLayout.getTrimHandleWidth());
        if (musicClip.getEndTime() > potentialVideoDuration) {
            long diff = musicClip.getEndTime() - potentialVideoDuration;
            // 还得大于1秒中才能缩短
            if (musicClip.getDuration() - diff >= 1000000L) {
                musicClip.cutEndTime -= diff;
            }
        }

        // After that shortening, the clip is clamped to the clip manager's total duration, pushed
        // to the video player and stored back in the audio manager, in that order.
        ClipHelper.clampAudioClip(true, musicClip, clipManager.getTotalDuration());
        ClipHelper.syncWithPlayer(videoPlayer, musicClip, clipManager.getTotalDuration());
        audioClipManager.updateClip(musicClip);

        resetPlayer();

        mainHandler.postDelayed(() -> {
        }, ValueAnimator.getFrameDelay() * 4L);

        view.removeFragment(VideoAudioTrimFragment.class);
        return true;
    }

    public AudioEditCutSeekBar.CutSeekBarListener createCutSeekBarListener() {
        return new AudioEditCutSeekBar.CutSeekBarListener() {
            @Override
            public void onRangeChanging(BaseAudioCutSeekBar bar, float leftFraction, float rightFraction, boolean isDrifted) {
                // Pauses preview while a handle is dragged; only labels and offsets change here,
                // and the clip's cut times are not written until onRangeUpdated.
                stopProgressUpdates();
                if (musicClip == null) {
                    return;
                }
                view.resetCanvas();

                // Fractions scale the full duration, e.g. 0.25 of 8,000,000 is 2,000,000.
                long leftTime = (long) (musicClip.duration * leftFraction);
                long rightTime = (long) (musicClip.duration * rightFraction);

                view.setCanvasOffset(leftFraction, rightFraction, isDrifted);
                view.showCanvasLabel(TimeFormatUtils.formatPreciseTime(leftTime), TimeFormatUtils.formatPreciseTime(rightTime));
            }

            @Override
            public float[] onRangeUpdated(BaseAudioCutSeekBar bar, float leftFraction, float rightFraction, boolean isDrifted) {
                long leftTime = (long) (musicClip.duration * leftFraction);
                long rightTime = (long) (musicClip.duration * rightFraction);

                view.showCanvasLabel(TimeFormatUtils.formatPreciseTime(leftTime), TimeFormatUtils.formatPreciseTime(rightTime));
                view.setCanvasOffset(leftFraction, rightFraction, isDrifted);
                // Both cut times are written here, and the fractions are returned unchanged, so
                // the bar keeps the positions it reported.
                musicClip.cutStartTime = leftTime;
                musicClip.cutEndTime = rightTime;
                view.showCanvasItem(musicClip, player.getCurrentPosition());
                return new float[] { leftFraction, rightFraction };
            }

            @Override
            public void onSeekPosition(BaseAudioCutSeekBar bar, float position) {
                if (musicClip == null) {
                    return;
                }

                // Seeks to an absolute position in the file; playback restarts only while the view
                // is resumed.
                long seekToTime = (long) (musicClip.duration * position);
                player.seekTo(seekToTime);
                if (view.isResumed()) {
                    startProgressUpdates();
                }
            }

            @Override
            public float onLeftHandleMoved(BaseAudioCutSeekBar bar,float leftFraction) {
                // Keeps the cut at least one second long: with cutEndTime 3,000,000 and a drag to
                // 2,500,000, the gap of 500,000 is too small, so the start becomes 2,000,000 and
                // the returned fraction 0.25 (of 8,000,000) snaps the handle back. Math.max keeps
                // the start at zero or above when cutEndTime is under one second.
                long startTime = (long) (musicClip.duration * leftFraction);
                if (musicClip.cutEndTime - startTime <= 1000000L) {
                    startTime = Math.max(0L, musicClip.cutEndTime - 1000000L);
                    leftFraction = (startTime * 1f) / musicClip.duration;
                }
                musicClip.cutStartTime = startTime;
                view.showCanvasItem(musicClip, player.getCurrentPosition());
                view.showCanvasName(TimeFormatUtils.formatPreciseTime(startTime));
                view.setCanvasSize(leftFraction);
                return leftFraction;
            }

            @Override
            public float onRightHandleMoved(BaseAudioCutSeekBar bar, float rightFraction) {
                // Mirror of the left handle: with cutStartTime 2,000,000 and a drag to 2,400,000,
                // the end becomes 3,000,000, capped at the clip's duration.
                long endTime = (long) (musicClip.duration * rightFraction);
                if (endTime - musicClip.cutStartTime <= 1000000L) {
                    endTime = Math.min(musicClip.cutStartTime + 1000000L, musicClip.duration);
                    rightFraction = (endTime * 1f) / musicClip.duration;
                }
                musicClip.cutEndTime = endTime;
                view.showCanvasItem(musicClip, player.getCurrentPosition());
                view.showCanvasName(TimeFormatUtils.formatPreciseTime(endTime));
                view.setCanvasSize(rightFraction);
                return rightFraction;
            }

            @Override
            public void onCutReleased(BaseAudioCutSeekBar bar, boolean leftHandle) {
                view.showCanvas();
                // On release, preview restarts from the new cut start rather than the previous
                // position.
                player.seekTo(musicClip.cutStartTime);
                if (view.isResumed()) {
                    startProgressUpdates();
                }
            }

            @Override
            public void onCutPressed(BaseAudioCutSeekBar bar, boolean leftHandle) {
                // Pressing a handle pauses preview until onCutReleased restarts it.
                view.setCanvasEnabled(leftHandle);
                stopProgressUpdates();
            }
        };
    }

    /**
     * Draws the progress at the cut end; used when playback reaches the end of the cut or of the
     * file, before seeking back to the start.
     */
    private void refreshProgressView() {
        stopProgressUpdates();
        view.setCanvasScale(musicClip.cutEndTime * 1f / musicClip.duration);
        view.showCanvasItem(musicClip, musicClip.cutEndTime);
    }

    /**
     * Converts a time to a seek-bar fraction capped at 1.
     */
    private float toSeekFraction(float value) {
        return Math.min(1f, value * 1f / musicClip.duration);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Releases the preview player when the presenter is destroyed.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void processPause() {
        super.processPause();
        if (player != null) {
            // Pausing the screen stops both the poller and the preview player.
            stopProgressUpdates();
        }
    }

    @Override
    public void processResume() {
        super.processResume();
        startProgressUpdates();
    }

    @Override
    public void onPlaybackFinished() {
        if (player != null && musicClip != null) {
            refreshProgressView();
            player.seekTo(musicClip.cutStartTime);
            startProgressUpdates();
        }
    }

    private void startProgressUpdates() {
        // The poller is posted before the player starts.
        mainHandler.post(progressUpdater);
        player.start();
    }

    private void stopProgressUpdates() {
        mainHandler.removeCallbacks(progressUpdater);
        player.pause();
    }

    /**
     * Reposts itself every 50 ms before reading the position, so it keeps running until
     * stopProgressUpdates removes it or the view, player or clip is gone. At or past cutEndTime it
     * seeks back to cutStartTime; a position of 0 is not drawn.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (view.isRemoving() || player == null || musicClip == null) {
                mainHandler.removeCallbacks(progressUpdater);
                return;
            }
            mainHandler.postDelayed(progressUpdater, 50L);

            long currentPosition = player.getCurrentPosition();
            if (currentPosition >= musicClip.cutEndTime) {
                refreshProgressView();
                player.seekTo(musicClip.cutStartTime);
                startProgressUpdates();
            } else if (currentPosition > 0) {
                view.setCanvasScale((float) currentPosition / musicClip.duration);
                view.showCanvasItem(musicClip, currentPosition);
            }
        }
    };
}
