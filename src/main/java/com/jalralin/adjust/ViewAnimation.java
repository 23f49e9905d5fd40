/*
 * Base for posted animations that move between two points. It records the start time at
 * construction and turns elapsed time into eased progress from 0 to 1. Subclasses supply the
 * duration and the run step.
 */
package com.jalralin.adjust;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class ViewAnimation implements Runnable {

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    protected final float startX;
    protected final float startY;
    protected final float endX;
    protected final float endY;
    protected final long startTime;
    protected final View view;

    /**
     * The end coordinates come before the start coordinates in this argument list.
     */
    public ViewAnimation(View view, float endX, float endY, float startX, float startY) {
        this.view = view;
        this.startX = startX;
        this.startY = startY;
        this.startTime = System.currentTimeMillis();
        this.endX = endX;
        this.endY = endY;
    }

    protected float getInterpolatedProgress() {
        // Elapsed time is clamped to 1 and then eased. With a 300 ms duration, 150 ms gives t =
        // 0.5, which the accelerate-decelerate curve maps to 0.5.
        float t = (float) Math.min(1, (System.currentTimeMillis() - startTime) * 1.0f
                / getDuration());
        return interpolator.getInterpolation(t);
    }

    protected abstract int getDuration();
}
