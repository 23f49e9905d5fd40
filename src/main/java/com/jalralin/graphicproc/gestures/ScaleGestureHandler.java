package com.jalralin.graphicproc.gestures;

import android.view.MotionEvent;

/**
 * A touch gesture detector made by {@link GestureDetectorFactory}: it is fed every touch event and
 * reports to its {@link ScaleGestureCallback}, and two-finger rotation to a
 * {@link GestureEvents.Listener}.
 */
public interface ScaleGestureHandler {

    boolean onTouchEvent(MotionEvent event);

    void setGestureListener(GestureEvents.Listener listener);
}
