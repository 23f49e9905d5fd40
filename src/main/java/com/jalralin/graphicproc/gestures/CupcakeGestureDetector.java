/*
 * Turns a one-pointer touch stream into calls on a ScaleGestureCallback. DOWN records the start
 * point. Each MOVE reports its position and its step since the last event to onPointerMove. Once
 * the pointer is at least the touch slop away from the down point, each MOVE also goes to
 * onDragMove until UP or CANCEL. Subclasses choose which pointer is read by overriding
 * getActiveX/getActiveY, and may reset lastTouchX/lastTouchY, which the step is measured from.
 */
package com.jalralin.graphicproc.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * One-pointer detector: reports every move of the pointer, and moves past the touch slop as
 * drags. It reads the first pointer only.
 */
public class CupcakeGestureDetector implements ScaleGestureHandler {

    protected ScaleGestureCallback callback;
    protected GestureEvents.Listener gestureListener;
    /**
     * In pixels, scaled to the display density by ViewConfiguration.
     */
    protected final float touchSlop;
    protected float lastTouchX;
    protected float lastTouchY;
    private float downX;
    private float downY;
    private boolean dragging;

    public CupcakeGestureDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallback(ScaleGestureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setGestureListener(GestureEvents.Listener listener) {
        this.gestureListener = listener;
    }

    /**
     * Hook for subclasses that follow a pointer other than index 0.
     */
    protected float getActiveX(MotionEvent event) {
        return event.getX();
    }

    protected float getActiveY(MotionEvent event) {
        return event.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = downX = getActiveX(event);
                lastTouchY = downY = getActiveY(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getActiveX(event);
                float y = getActiveY(event);
                // The step is taken from the previous event, not from the down point.
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                if (callback != null) {
                    callback.onPointerMove(event, x, y, dx, dy);
                }
                if (!dragging) {
                    // The slop test uses the distance from the down point. Example: with a slop of
                    // 16, (10,12) from down gives 15.6 and is no drag, while (12,12) gives 16.97
                    // and starts one. Once set, dragging stays true until UP, CANCEL or the next
                    // DOWN.
                    dragging = Math.hypot(x - downX, y - downY) >= touchSlop;
                }
                // The move that crosses the slop is already reported as a drag, with its full
                // step.
                if (dragging && callback != null) {
                    callback.onDragMove(event, dx, dy);
                }
                lastTouchX = x;
                lastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this detector.
        return true;
    }
}
