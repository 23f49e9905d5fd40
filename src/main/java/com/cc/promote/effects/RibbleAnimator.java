/*
 * Pairs one RibbleRenderer with its bounds and paint and drives it with a linear animation from 0
 * to 1 lasting 3000 ms. draw hands the animation's current value to the renderer as the cycle
 * fraction. Repeat settings, listeners, start and cancel pass straight to the inner ValueAnimator.
 */
package com.cc.promote.effects;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.LinearInterpolator;

import com.cc.promote.effects.renderer.RibbleRenderer;

/**
 * Runs one renderer over time: each frame draws the renderer at the animation's current fraction.
 */
public class RibbleAnimator {
    /**
     * Same value as ValueAnimator.RESTART, for setRepeatMode.
     */
    public static final int RESTART = ValueAnimator.RESTART;

    private final RibbleRenderer renderer;
    private final Rect bounds;
    private final Paint paint;
    private final ValueAnimator animator;

    public RibbleAnimator(RibbleRenderer renderer, Rect bounds, Paint paint) {
        this.renderer = renderer;
        this.bounds = bounds;
        this.paint = paint;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setInterpolator(new LinearInterpolator());
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void setRepeatMode(int mode) {
        animator.setRepeatMode(mode);
    }

    public void addUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
        // With the listeners cleared, the owner's redraw callbacks stop, and a following start
        // needs them added again.
        animator.removeAllUpdateListeners();
    }

    public void draw(Canvas canvas) {
        // The cast relies on the float values set in the constructor.
        renderer.draw(canvas, bounds, paint, (float) animator.getAnimatedValue());
    }
}
