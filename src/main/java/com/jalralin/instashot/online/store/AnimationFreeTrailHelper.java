package com.jalralin.instashot.online.store;

import com.jalralin.model.animation.AnimationParams;

/**
 * Remembers the animation a user is trying out on the item being edited, so that applying it can
 * be refused to non-members when it uses a members-only mode.
 */
public class AnimationFreeTrailHelper {
    private static final AnimationFreeTrailHelper INSTANCE = new AnimationFreeTrailHelper();

    private AnimationParams animation;

    private AnimationFreeTrailHelper() {
    }

    public static AnimationFreeTrailHelper getInstance() {
        return INSTANCE;
    }

    public void setAnimation(AnimationParams animation) {
        this.animation = animation;
    }

    public AnimationParams getAnimationParams() {
        return animation;
    }

    public void reset() {
        animation = null;
    }
}
