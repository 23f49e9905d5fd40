package com.jalralin.graphicproc.gestures;

import android.view.MotionEvent;

/**
 * Receives what a {@link ScaleGestureHandler} makes of the touch stream: one-finger moves and
 * drags, and two-finger pinches (begin, each scale step, end).
 */
public interface ScaleGestureCallback {

    void onGestureStart(MultiTouchDetector detector);

    void onGestureEnd(MultiTouchDetector detector);

    /**
     * Every move of the active pointer: its position (x, y) and its step since the last event.
     */
    void onPointerMove(MotionEvent event, float x, float y, float dx, float dy);

    /**
     * A move of the active pointer once it has left the touch slop, as a step since the last event.
     */
    void onDragMove(MotionEvent event, float dx, float dy);

    /**
     * A pinch step: the span ratio since the last step, about the focus point.
     */
    void onScale(MotionEvent event, float scaleFactor, float focusX, float focusY);
}
