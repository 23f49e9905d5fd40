/*
 * Draws a list of RibbleAnimator effects. setAnimators fills the list, and start makes each
 * animator's frame updates request a redraw and then starts it. onDraw has each effect draw itself
 * at its current fraction, and stop cancels them all. Every method holds the view's lock, so a
 * list swap made off the main thread cannot overlap drawing or start.
 */
package com.cc.promote.effects;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the overlay's ribble effects behind the ad, redrawing on every animation frame.
 */
public class ParticlesView extends View {
    private final List<RibbleAnimator> animators = new ArrayList<>();
    private boolean running;

    public ParticlesView(Context context) {
        super(context);
    }

    public ParticlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the effects; may be called off the main thread, before start(). */
    public synchronized void setAnimators(List<RibbleAnimator> list) {
        animators.clear();
        if (list != null) {
            animators.addAll(list);
        }
    }

    public synchronized void start() {
        // A second start would add another update listener to each animator and restart it, so
        // repeat calls are ignored while running.
        if (running) {
            return;
        }
        running = true;
        for (RibbleAnimator animator : animators) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    postInvalidateOnAnimation();
                }
            });
            animator.start();
        }
    }

    public synchronized void stop() {
        running = false;
        for (RibbleAnimator animator : animators) {
            // cancel also drops the update listeners that start added, so a later start leaves
            // just one per animator.
            animator.cancel();
        }
        // The redraw lets the now-skipped onDraw clear the effects from the screen.
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        for (RibbleAnimator animator : animators) {
            animator.draw(canvas);
        }
    }
}
