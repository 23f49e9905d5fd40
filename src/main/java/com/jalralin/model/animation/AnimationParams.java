package com.jalralin.model.animation;

/**
 * In, out and loop animation of an item on the canvas. A type of 0 means no animation of that
 * kind; in and out types are 101-109, loop types 201-210 (see TransitionFactory). Durations are in
 * microseconds. scaleX/scaleY carry the item size the transitions move by. blendMode, freezeFlag
 * and reverseFlag are the variant chosen with the in, out and loop animation.
 */
public class AnimationParams implements Cloneable {
    public int animationInType;
    public int animationOutType;
    public int animationLoopType;
    public long inDuration;
    public long outDuration;
    public long totalDuration;
    public float scaleX;
    public float scaleY;
    public int blendMode;
    public int freezeFlag;
    public int reverseFlag;

    /** True when any of the in, out or loop animations is set. */
    public boolean isAnimated() {
        return animationInType != 0 || animationOutType != 0 || animationLoopType != 0;
    }

    public boolean hasInAnimation() {
        return animationInType != 0;
    }

    public boolean hasOutAnimation() {
        return animationOutType != 0;
    }

    public boolean hasLoopAnimation() {
        return animationLoopType != 0;
    }

    public boolean hasBlendMode() {
        return blendMode != 0;
    }

    public boolean isFrozen() {
        return freezeFlag != 0;
    }

    public boolean isReversed() {
        return reverseFlag != 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
