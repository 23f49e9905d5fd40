/*
 * Callbacks for an animation's start, each frame's fraction, and its end.
 */
package com.jalralin.crop.animation;

public interface AnimationListener {
    void onEnd();

    void onStart();

    void onUpdate(float f);
}
