/*
 * A minimal animation contract: start it with a duration, cancel it, and receive its events
 * through one listener.
 */
package com.jalralin.crop.animation;

public interface FractionAnimator {
    void cancel();

    void setListener(AnimationListener listener);

    void start(long duration);
}
