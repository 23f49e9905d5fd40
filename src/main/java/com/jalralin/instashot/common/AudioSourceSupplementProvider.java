package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.BaseTrackTime;
import com.jalralin.track.config.TimelineLayout;

import java.util.List;

/**
 * Track source backed by the clips of the shared audio clip manager.
 */
public class AudioSourceSupplementProvider extends BaseTrackTime {
    private AudioClipManager audioClipManager;

    public AudioSourceSupplementProvider(Context context) {
        super(context);
        audioClipManager = AudioClipManager.getInstance(context);
    }

    @Override
    public int indexOf(VideoClip clip) {
        return clip instanceof AudioClip ? audioClipManager.indexOf((AudioClip) clip) : -1;
    }

    @Override
    public VideoClip getFirstClip() {
        return audioClipManager.getSelectedClip();
    }

    @Override
    public List<? extends VideoClip> getClips() {
        return audioClipManager.getClips();
    }

    @Override
    public VideoClip getClip(int index) {
        // A new empty clip with fixed times stands for the row; only its index comes from the
        // caller.
        VideoClip clip = new AudioClip(null);
        clip.index = index;
        TimelineLayout.setClipTimes(clip, 0L, 0L, 1000000L);
        return clip;
    }

    @Override
    public int getRowCount() {
        return -1;
    }
}
