package com.cc.promote.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * The promotion overlay's animations.
 */
public class AdAnimations {

    /** Hides the ad content so revealContent can fade it in. */
    public static void prepareContent(View content) {
        content.setAlpha(0f);
    }

    /** Fades the ad content in. */
    public static void revealContent(View content) {
        ObjectAnimator.ofFloat(content, View.ALPHA, content.getAlpha(), 1f).setDuration(300).start();
    }

    /** Scales a button up from nothing with a small overshoot. */
    public static void popIn(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.1f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY, alpha);
        set.setInterpolator(new OvershootInterpolator());
        set.setDuration(200);
        set.start();
    }

    /**
     * Slides the container up from the bottom of the root into place; the listener hears the end
     * of the slide.
     */
    public static void slideIn(View root, View container, Animator.AnimatorListener listener) {
        float distance = root.getHeight() - container.getTop();
        ObjectAnimator slide = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, distance, 0f);
        slide.setInterpolator(new DecelerateInterpolator());
        slide.setDuration(400);
        if (listener != null) {
            slide.addListener(listener);
        }
        slide.start();
    }
}
