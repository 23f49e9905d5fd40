/*
 * Chooses the pointer the base detector reads. Before passing each event on, it tracks the id of
 * the active pointer and turns it into that pointer's index in this event, because indices shift
 * as pointers go down and up. getActiveX/getActiveY then read that index. When the active pointer
 * lifts, the other of the first two pointers takes over and lastTouchX/lastTouchY move to it, so
 * the next step is measured from the new finger.
 */
package com.jalralin.graphicproc.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows one active pointer by id: when it goes up, the next remaining pointer takes over, so the
 * drag does not jump.
 */
public class EclairGestureDetector extends CupcakeGestureDetector {

    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int activePointerIndex = 0;

    public EclairGestureDetector(Context context) {
        super(context);
    }

    @Override
    protected float getActiveX(MotionEvent event) {
        // Falls back to the first pointer when the stored index is out of range for this event.
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    @Override
    protected float getActiveY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The pointer of ACTION_DOWN is always at index 0.
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = event.getActionIndex();
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    // The lifting pointer is still in this event, so index 1 takes over when index
                    // 0 lifts, and index 0 otherwise.
                    int newIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastTouchX = event.getX(newIndex);
                    lastTouchY = event.getY(newIndex);
                }
                break;
            }
            default:
                break;
        }
        // findPointerIndex gives -1 when the id is not in the event. That case, and no active
        // pointer at all, both fall back to index 0.
        int index = activePointerId != MotionEvent.INVALID_POINTER_ID
                ? event.findPointerIndex(activePointerId) : 0;
        activePointerIndex = index >= 0 ? index : 0;
        // The index is set before super runs, so the base class reads the right pointer on this
        // same event.
        return super.onTouchEvent(event);
    }
}
