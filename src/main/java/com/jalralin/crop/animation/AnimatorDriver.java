/*
 * Adapts a platform ValueAnimator running from 0 to 1 to the fraction-animator interface. Its
 * start, update and end events go to a single replaceable listener, and both cancel and normal
 * completion reach that listener as onEnd.
 */
package com.jalralin.crop.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

@TargetApi(14)
public class AnimatorDriver implements FractionAnimator, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private ValueAnimator animator;
    /**
     * A no-op default listener, so the animator callbacks never hit null before setListener is
     * called.
     */
    private AnimationListener listener = new AnimationListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(float fraction) {
        }

        @Override
        public void onEnd() {
        }
    };

    /**
     * The interpolator is set on the animator itself, so the fraction from getAnimatedFraction is
     * already shaped by it.
     */
    public AnimatorDriver(Interpolator interpolator) {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void setListener(AnimationListener listener) {
        // A null argument is ignored and the previous listener is kept.
        if (listener != null)
            this.listener = listener;
    }

    @Override
    public void start(long duration) {
        // A negative duration falls back to 150 ms; zero is passed through unchanged.
        if (duration >= 0)
            animator.setDuration(duration);
        else
            animator.setDuration(150L);
        animator.start();
    }

    // Animator.AnimatorListener Implementation ------------------------------------------------

    @Override
    public void onAnimationCancel(Animator animation) {
        listener.onEnd();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onEnd();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onStart();
    }

    // ValueAnimator.AnimatorUpdateListener Implementation -------------------------------------

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // This is the interpolated fraction; with a linear interpolator, half the duration gives
        // 0.5.
        listener.onUpdate(animation.getAnimatedFraction());
    }

}
