/*
 * Wraps a single-clip audio player. initPlayer must run first to create the player and the
 * main-thread handler; until then, and after release, every other method returns early or yields
 * 0. addAudioClipWithSpeed replaces the clip on track 0 and rewinds it. The player reports back
 * through onStateChanged, which records playState, starts or stops a 100 ms progress task,
 * restarts playback or signals the finish listener, and forwards the state to the state listener.
 */
package com.jalralin.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.player.AudioClipProperty;
import com.jalralin.instashot.player.AudioPlayer;
import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.utils.AppUtils;

public class AudioClipPlayer implements AudioPlayer.PlayerListener {
    /**
     * Sentinel for endTime: addAudioClipWithSpeed swaps it for the file's duration when that can
     * be read.
     */
    public static int UNSET_END_TIME = Integer.MAX_VALUE;
    private int playState;
    /**
     * When true, reaching state 4 rewinds to 0 and starts again instead of notifying
     * finishListener.
     */
    private boolean repeat;
    private Handler handler;
    private AudioPlayer player;
    private PlaybackFinishListener finishListener;
    private PlaybackStateListener stateListener;
    /**
     * Reposts itself every 100 ms once onStateChanged posts it for state 3, and keeps going until
     * a removeCallbacks in onStateChanged or release stops it.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            long currentPosition = getCurrentPosition();
            handler.postDelayed(progressTask, 100);
        }
    };

    private void createPlayer() {
        player = new EditablePlayer(1, null, AppUtils.isGpuCompatible(InstashotApplication.getAppContext()));
        player.setPlayerListener(this);
    }

    public boolean isPlaying() {
        return playState == 3;
    }

    public void pause() {
        if (player == null) {
            return;
        }

        player.pause();
    }

    public void release() {
        if (player == null) {
            return;
        }

        // Removing the task first ends its 100 ms loop, which would otherwise keep running on the
        // main looper after release.
        handler.removeCallbacks(progressTask);
        player.release();
        player = null;
    }

    public void start() {
        if (player == null) {
            return;
        }

        player.start();
    }

    public void seekTo(long position) {
        if (player == null) {
            return;
        }
        // Pausing before the seek leaves the player stopped at the new position, so start is
        // needed to resume.
        player.pause();
        player.seekTo(0, position, false);
    }

    public void initPlayer() {
        createPlayer();
        player.setPlayerListener(this);
        handler = new Handler(Looper.getMainLooper());
    }

    public void setVolume(float volume) {
        if (player == null) {
            return;
        }

        player.setVolume(volume);
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void addAudioClip(String path, long startTime, long endTime) {
        addAudioClipWithSpeed(path, startTime, endTime, 1, 1);
    }

    public void addAudioClipWithSpeed(String path, long startTime, long endTime, float speed, float volume) {
        if (player == null) {
            return;
        }

        // Example: addAudioClip(path, 0, UNSET_END_TIME) arrives with speed 1 and volume 1, and
        // endTime becomes the clip duration cast to long. If no clip info is found, endTime stays
        // Integer.MAX_VALUE.
        if (endTime == UNSET_END_TIME) {
            Context context = InstashotApplication.getAppContext();
            VideoClipInfo clipInfo  = VideoEditor.getVideoClipInfo(context, path);
            if (clipInfo != null) {
                endTime = (long) clipInfo.getDuration();
            }
        }

        // Removing the clip at 0, 0 before adding on track 0 makes each call replace the clip set
        // by the previous call.
        player.removeAudioClip(0, 0);
        AudioClipProperty property = new AudioClipProperty();
        property.startTime = startTime;
        property.endTime = endTime;
        property.speed = speed;
        property.volume = volume;
        player.addAudioClip(0, path, property);
        player.seekTo(0, 0, false);
    }

    public void setFinishListener(PlaybackFinishListener listener) {
        finishListener = listener;
    }

    public void setStateListener(PlaybackStateListener listener) {
        stateListener = listener;
    }

    @Override
    public void onStateChanged(int state, int seekType) {
        // playState is stored before the switch, so isPlaying already reflects the new state when
        // the listeners run.
        playState = state;
        switch (state) {
            case 4:
                // A state 4 event with seekType 1 is left alone: the progress task keeps running,
                // and there is no repeat and no finish callback.
                if (seekType == 1) {
                    break;
                }

                handler.removeCallbacks(progressTask);
                if (repeat) {
                    // Repeat path: seeks to 0 with the flag true and then starts, so
                    // finishListener is never called while repeat is set.
                    player.seekTo(0, 0, true);
                    player.start();
                    break;
                }

                if (finishListener != null) {
                    finishListener.onPlaybackFinished();
                }
                break;
            case 2:
                handler.removeCallbacks(progressTask);
                break;
            case 3:
                handler.postDelayed(progressTask, 100);
                break;
            case 5:
                handler.removeCallbacks(progressTask);
                break;
        }

        // Runs for every state, including the ones the switch ignores.
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public interface PlaybackStateListener {
         void onStateChanged(int st);
    }

    public interface PlaybackFinishListener {
        void onPlaybackFinished();
    }
}
