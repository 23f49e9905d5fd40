package com.jalralin.instashot.util;

import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;

/**
 * Picks the timeline clip shown at a time.
 */
public class ClipSelector {

    /**
     * The clip whose span [startTime, getEndTime()] holds timeUs, or null. Where clips overlap,
     * the one later in the list (drawn on top) wins.
     */
    public static <T extends VideoClip> T findClipAt(List<T> clips, long timeUs) {
        if (clips == null) {
            return null;
        }
        for (int i = clips.size() - 1; i >= 0; i--) {
            T clip = clips.get(i);
            if (clip != null && clip.startTime <= timeUs && timeUs <= clip.getEndTime()) {
                return clip;
            }
        }
        return null;
    }
}
