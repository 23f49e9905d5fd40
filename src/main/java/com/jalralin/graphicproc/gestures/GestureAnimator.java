package com.jalralin.graphicproc.gestures;

import android.view.View;

/**
 * Runs a step of a touch animation on the view's next animation frame.
 */
public final class GestureAnimator {

    private GestureAnimator() {
    }

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
