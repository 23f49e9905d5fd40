package com.jalralin.graphicproc.gestures;

import android.view.MotionEvent;

/**
 * Two-finger rotation detector. It follows the angle of the line between the first two pointers;
 * {@link #getScaleFactor()} is the step, in degrees, from the last consumed angle to the current
 * one, taken as previous minus current (the item is turned by minus this step).
 */
public class ScaleGesture {

    private final GestureEvents.Listener listener;
    private boolean inProgress;
    private float previousAngle;
    private float currentAngle;

    public ScaleGesture(GestureEvents.Listener listener) {
        this.listener = listener;
    }

    public float getScaleFactor() {
        float delta = previousAngle - currentAngle;
        // Crossing the -180/180 wrap takes the short way round.
        if (delta > 180f) {
            delta -= 360f;
        } else if (delta < -180f) {
            delta += 360f;
        }
        return delta;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!inProgress && event.getPointerCount() >= 2) {
                    previousAngle = currentAngle = angleOf(event);
                    inProgress = true;
                    if (listener != null) {
                        listener.onScaleBegin(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    currentAngle = angleOf(event);
                    if (listener == null || listener.onScaleStep(this)) {
                        previousAngle = currentAngle;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onScaleEnd(this);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float angleOf(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Does nothing; listeners override the events they need.
     */
    public static class ScaleGestureListener implements GestureEvents.Listener {

        @Override
        public void onScaleBegin(ScaleGesture detector) {
        }

        @Override
        public boolean onScaleStep(ScaleGesture detector) {
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGesture detector) {
        }
    }
}
