/*
 * Feeds a timeline track with effect clips: the clip list, index lookups and the current effect
 * all come from FilterHelper.getInstance, while getClip builds a fresh clip instead of reading
 * that list.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.BaseTrackTime;
import com.jalralin.track.config.TimelineLayout;

import java.util.List;

/**
 * Track source backed by the effect clips of the shared effect manager (FilterHelper).
 */
public class EffectSourceSupplementProvider extends BaseTrackTime {
    private FilterHelper filterHelper;

    public EffectSourceSupplementProvider(Context context) {
        super(context);
        filterHelper = FilterHelper.getInstance(context);
    }

    @Override
    public int indexOf(VideoClip clip) {
        // List.indexOf compares with equals and returns -1 for a clip that is not among the
        // effects, including clips of other types.
        return filterHelper.getEffects().indexOf(clip);
    }

    @Override
    public VideoClip getFirstClip() {
        return filterHelper.getCurrentEffect();
    }

    @Override
    public List<? extends VideoClip> getClips() {
        return filterHelper.getEffects();
    }

    @Override
    public VideoClip getClip(int index) {
        // A new EffectClip is returned on every call, so changes to it never reach the stored
        // effects; only its index depends on the caller, and its times are fixed.
        VideoClip clip = new EffectClip();
        clip.index = index;
        TimelineLayout.setClipTimes(clip, 0L, 0L, 1000000L);
        return clip;
    }

    @Override
    public int getRowCount() {
        return -1;
    }
}
