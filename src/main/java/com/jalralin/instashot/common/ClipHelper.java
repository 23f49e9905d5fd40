package com.jalralin.instashot.common;

import com.jalralin.mvp.presenter.VideoPlayer;

/**
 * Keeps an audio clip inside the project and hands it to the player. Times are in microseconds.
 */
public class ClipHelper {
    /**
     * Cuts the clip so it ends no later than the end of the video, moves it back to 0 if it starts
     * before, and shortens the fades so that together they fit in the clip. fromStart tells which
     * fade gives way first (the fade-out when true).
     */
    public static void clampAudioClip(boolean fromStart, AudioClip clip, long totalDuration) {
        if (clip == null) {
            return;
        }
        if (clip.startTime < 0) {
            clip.startTime = 0;
        }
        long overrun = clip.getEndTime() - totalDuration;
        if (totalDuration > 0 && overrun > 0) {
            clip.cutEndTime = Math.max(clip.cutStartTime, clip.cutEndTime - overrun);
        }
        adjustFade(fromStart, clip, totalDuration);
    }

    public static void updateClipLayout(boolean fromStart, AudioClip clip, long totalDuration) {
        clampAudioClip(fromStart, clip, totalDuration);
    }

    /**
     * Shortens the other fade when the two fades together are longer than the clip. fadeIn tells
     * which fade was just changed. Returns true when the other fade was changed.
     */
    public static boolean adjustFade(boolean fadeIn, AudioClip clip, long totalDuration) {
        long duration = Math.max(0, clip.getDuration());
        clip.fadeInDuration = Math.min(Math.max(0, clip.fadeInDuration), duration);
        clip.fadeOutDuration = Math.min(Math.max(0, clip.fadeOutDuration), duration);
        long excess = clip.fadeInDuration + clip.fadeOutDuration - duration;
        if (excess <= 0) {
            return false;
        }
        if (fadeIn) {
            clip.fadeOutDuration -= excess;
        } else {
            clip.fadeInDuration -= excess;
        }
        return true;
    }

    /** Keeps the clip inside the project, then gives the player its new range. */
    public static void syncWithPlayer(VideoPlayer player, AudioClip clip, long totalDuration) {
        if (player == null || clip == null) {
            return;
        }
        clampAudioClip(true, clip, totalDuration);
        player.removeAudioClip(clip);
        player.setClip(clip);
    }

    public static void syncToPlayer(VideoPlayer player, AudioClip clip, long totalDuration) {
        syncWithPlayer(player, clip, totalDuration);
    }

    public static void applyClip(VideoPlayer player, AudioClip clip, long totalDuration) {
        syncWithPlayer(player, clip, totalDuration);
    }
}
