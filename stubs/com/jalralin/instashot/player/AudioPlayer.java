package com.jalralin.instashot.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native video engine's player. It keeps the video clips (each with its surface
 * holder and VideoClipProperty) and the audio clips it is given, lays them on a timeline, and
 * runs a clock: while playing the position advances with real time (times the speed), every tick
 * is reported to the PlaybackListener as a FrameInfo, and the end of the timeline completes
 * playback. Seeks are reported the same way. State changes go to the PlayerListener as
 * (newState, oldState); states are 0 idle, 1 seeking, 2 paused, 3 playing, 4 completed, 5 error.
 * It decodes, draws and plays out nothing. Callbacks run on the looper given to the constructor
 * (the main looper when null).
 */
public class AudioPlayer {
    public interface PlayerListener {
        void onStateChanged(int state, int oldState);
    }

    public interface PlaybackListener {
        void onFrameAvailable(Object data, boolean composite);
    }

    /** Index meaning every clip, e.g. setCurrentItem(-10000) removes them all. */
    static final int ALL_CLIPS = -10000;
    private static final long TICK_MS = 33;

    private static class Clip {
        String path;
        SurfaceHolder holder;
        VideoClipProperty property;
    }

    private static class Audio {
        int track;
        String path;
        /** The project's clip that this one plays, by which its start and range are updated. */
        Object clip;
        AudioClipProperty property;
    }

    private final List<Clip> clips = new ArrayList<>();
    private final List<Audio> audios = new ArrayList<>();
    private final Handler handler;
    private PlayerListener playerListener;
    private PlaybackListener playbackListener;
    private IImageLoader imageLoader;
    private int state = 0;
    private long position;
    private long clockBaseMs;
    private long clockBasePosition;
    private float speed = 1.0F;
    private float volume = 1.0F;
    private boolean released;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != 3) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            long pos = clockBasePosition + (long) ((now - clockBaseMs) * 1000L * speed);
            long duration = getDuration();
            if (pos >= duration) {
                position = duration;
                notifyFrame();
                setState(4);
                return;
            }
            position = pos;
            notifyFrame();
            handler.postDelayed(this, TICK_MS);
        }
    };

    public AudioPlayer(Looper looper) {
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    public void setImageLoader(IImageLoader loader) {
        imageLoader = loader;
    }

    public synchronized void addClip(int index, String path, SurfaceHolder holder, VideoClipProperty property) {
        Clip clip = new Clip();
        clip.path = path;
        clip.holder = holder;
        clip.property = property;
        clips.add(Math.max(0, Math.min(index, clips.size())), clip);
    }

    public synchronized void updateClipProperty(int index, VideoClipProperty property) {
        if (index >= 0 && index < clips.size()) {
            clips.get(index).property = property;
            if (clips.get(index).holder != null) {
                clips.get(index).holder.setTag(property);
            }
        }
    }

    /**
     * Removes the clip at index; ALL_CLIPS removes every clip.
     */
    public synchronized void setCurrentItem(int index) {
        if (index == ALL_CLIPS) {
            clips.clear();
        } else if (index >= 0 && index < clips.size()) {
            clips.remove(index);
        }
        position = Math.min(position, getDuration());
    }

    public synchronized void addAudioClip(int track, String path, AudioClipProperty property) {
        Audio audio = new Audio();
        audio.track = track;
        audio.path = path;
        audio.property = property;
        audios.add(audio);
    }

    public synchronized void addAudioClip(Object clip, String path, long startTimeInVideo, AudioClipProperty property) {
        if (property != null) {
            property.startTimeInVideo = startTimeInVideo;
        }
        addAudioClip(0, path, property);
        audios.get(audios.size() - 1).clip = clip;
    }

    /**
     * Removes the index-th audio clip of the track.
     */
    public synchronized void removeAudioClip(int track, int index) {
        int n = 0;
        for (int i = 0; i < audios.size(); i++) {
            if (audios.get(i).track == track && n++ == index) {
                audios.remove(i);
                return;
            }
        }
    }

    /**
     * Removes the audio clip that plays the project's clip.
     */
    public synchronized void removeAudioClip(Object clip) {
        for (int i = 0; i < audios.size(); i++) {
            if (audios.get(i).clip == clip) {
                audios.remove(i);
                return;
            }
        }
    }

    /**
     * Sets how long the clip at index plays: its source end moves to start + duration x speed.
     */
    public synchronized void setClipDuration(int index, long durationUs) {
        if (index >= 0 && index < clips.size() && clips.get(index).property != null) {
            VideoClipProperty p = clips.get(index).property;
            p.endTime = p.startTime + (long) (durationUs * p.speed);
        }
    }

    public synchronized void moveAudioClip(Object clip, int track) {
        for (Audio audio : audios) {
            if (audio.clip == clip) {
                audio.track = track;
                return;
            }
        }
    }

    public synchronized void clearAudioClips() {
        audios.clear();
    }

    public synchronized void updateAudioClipStart(Object clip, long startTimeInVideo) {
        for (Audio audio : audios) {
            if (audio.clip == clip && audio.property != null) {
                audio.property.startTimeInVideo = startTimeInVideo;
            }
        }
    }

    public synchronized void setAudioClipRange(long startTime, long endTime, Object clip, float volume) {
        for (Audio audio : audios) {
            if (audio.clip == clip && audio.property != null) {
                audio.property.startTime = startTime;
                audio.property.endTime = endTime;
                audio.property.volume = volume;
            }
        }
    }

    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        if (state == 3) {
            clockBasePosition = position;
            clockBaseMs = SystemClock.uptimeMillis();
        }
        this.speed = speed;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void start() {
        if (released || state == 3) {
            return;
        }
        if (!canPlay()) {
            setState(5);
            return;
        }
        if (position >= getDuration()) {
            position = 0;
        }
        clockBasePosition = position;
        clockBaseMs = SystemClock.uptimeMillis();
        setState(3);
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    public void resume() {
        start();
    }

    public void pause() {
        handler.removeCallbacks(tick);
        if (state == 3) {
            setState(2);
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (state != 0) {
            setState(0);
        }
    }

    public void release() {
        released = true;
        handler.removeCallbacks(tick);
        synchronized (this) {
            clips.clear();
            audios.clear();
        }
        state = 0;
    }

    /**
     * index >= 0: timeUs is a time inside that clip; a negative index: timeUs is a timeline time.
     * The player passes through the seeking state and returns to playing, or else to paused (or
     * to completed at the end of the timeline); a clip whose file cannot be read gives the error
     * state.
     */
    public void seekTo(int index, long timeUs, boolean accurate) {
        if (released) {
            return;
        }
        final boolean wasPlaying = state == 3;
        handler.removeCallbacks(tick);
        long target;
        synchronized (this) {
            target = index >= 0 && index < clips.size() ? getClipStart(index) + timeUs : timeUs;
        }
        position = Math.max(0, Math.min(target, getDuration()));
        setState(1);
        handler.post(() -> {
            if (released || state != 1) {
                return;
            }
            if (!canPlay()) {
                setState(5);
                return;
            }
            notifyFrame();
            if (wasPlaying) {
                clockBasePosition = position;
                clockBaseMs = SystemClock.uptimeMillis();
                setState(3);
                handler.postDelayed(tick, TICK_MS);
            } else {
                setState(2);
            }
        });
    }

    public long getCurrentPosition() {
        return position;
    }

    /**
     * The end of the last video clip, or of the last audio clip when there is no video clip.
     */
    public synchronized long getDuration() {
        if (!clips.isEmpty()) {
            int last = clips.size() - 1;
            return getClipStart(last) + clipDuration(clips.get(last));
        }
        long end = 0;
        for (Audio audio : audios) {
            AudioClipProperty p = audio.property;
            if (p != null) {
                end = Math.max(end, p.startTimeInVideo + (long) ((p.endTime - p.startTime) / (p.speed > 0 ? p.speed : 1)));
            }
        }
        return end;
    }

    private long clipDuration(Clip clip) {
        VideoClipProperty p = clip.property;
        return p == null || p.speed <= 0 ? 0 : Math.max(0, p.duration());
    }

    /**
     * A clip starts where the previous clip ends less that clip's transition overlap (the
     * property's startTimeInVideo is the project's note of it, not read for the layout).
     */
    private long getClipStart(int index) {
        long start = 0;
        for (int i = 0; i < index; i++) {
            Clip clip = clips.get(i);
            start += clipDuration(clip) - (clip.property != null ? clip.property.overlapDuration : 0);
        }
        return start;
    }

    private boolean canPlay() {
        synchronized (this) {
            for (Clip clip : clips) {
                if (clip.path == null || !new File(clip.path).exists()) {
                    return false;
                }
            }
            for (Audio audio : audios) {
                if (audio.path == null || !new File(audio.path).exists()) {
                    return false;
                }
            }
            return !clips.isEmpty() || !audios.isEmpty();
        }
    }

    private void notifyFrame() {
        PlaybackListener listener = playbackListener;
        if (listener == null) {
            return;
        }
        SurfaceHolder first = null;
        SurfaceHolder second = null;
        synchronized (this) {
            for (int i = 0; i < clips.size(); i++) {
                long start = getClipStart(i);
                long end = start + clipDuration(clips.get(i));
                if (position >= start && (position < end || i == clips.size() - 1)) {
                    first = clips.get(i).holder;
                    if (i + 1 < clips.size() && position >= getClipStart(i + 1)) {
                        second = clips.get(i + 1).holder;
                    }
                    break;
                }
            }
        }
        if (first != null) {
            listener.onFrameAvailable(new FrameInfo(first, second, position), false);
        }
    }

    private void setState(int newState) {
        int oldState = state;
        state = newState;
        PlayerListener listener = playerListener;
        if (listener != null) {
            listener.onStateChanged(newState, oldState);
        }
    }
}
