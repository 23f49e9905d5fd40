package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.MediaClipManager;

import io.reactivex.functions.Function;

/**
 * Gives the player the timeline position of a seek made inside a clip: the clip's start on the
 * timeline plus the position within it (microseconds).
 */
public class ClipManagerAdapter implements Function<ClipState, Long> {

    private final MediaClipManager clipManager;

    public ClipManagerAdapter(MediaClipManager clipManager) {
        this.clipManager = clipManager;
    }

    @Override
    public Long apply(ClipState state) {
        return clipManager.getClipStartTime(state.clipIndex) + state.positionUs;
    }
}
