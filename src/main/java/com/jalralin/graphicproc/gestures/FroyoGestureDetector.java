/*
 * Adds pinch detection to the pointer-following drag, and in mode 2 two-finger rotation as well.
 * Every event goes to the MultiTouchDetector first, then to the rotation detector if it is on,
 * then to the drag logic. The detector's begin, update and end are relayed to callback as
 * onGestureStart, onScale and onGestureEnd. currentEvent is set before the detector sees the
 * event, so a scale step fired while handling it carries that event along.
 */
package com.jalralin.graphicproc.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Adds pinch scaling through {@link MultiTouchDetector}. In mode 2 the two-finger rotation
 * ({@link ScaleGesture}) is also fed and reported to the gesture listener; in mode 1 (the default)
 * only pinch and drag are detected.
 */
public class FroyoGestureDetector extends EclairGestureDetector {

    private final MultiTouchDetector multiTouchDetector;
    private ScaleGesture rotationDetector;
    private MotionEvent currentEvent;
    /**
     * Only the value 2 turns rotation on. Any other value leaves pinch and drag only.
     */
    private int mode = 1;

    public FroyoGestureDetector(Context context) {
        super(context);
        multiTouchDetector = new MultiTouchDetector(context, new MultiTouchDetector.MultiTouchListener() {
            @Override
            public boolean onMultiTouchBegin(MultiTouchDetector detector) {
                if (callback != null) {
                    callback.onGestureStart(detector);
                }
                return true;
            }

            @Override
            public boolean onMultiTouchUpdate(MultiTouchDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite ratio is dropped without calling onScale, so callers never get
                // an unusable scale.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (callback != null) {
                    callback.onScale(currentEvent, scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public void onMultiTouchEnd(MultiTouchDetector detector) {
                if (callback != null) {
                    callback.onGestureEnd(detector);
                }
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setGestureListener(GestureEvents.Listener listener) {
        super.setGestureListener(listener);
        // Each listener gets a fresh ScaleGesture, so no rotation state carries over. A null
        // listener turns rotation off even in mode 2.
        rotationDetector = listener != null ? new ScaleGesture(listener) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentEvent = event;
        multiTouchDetector.onTouchEvent(event);
        if (mode == 2 && rotationDetector != null) {
            rotationDetector.onTouchEvent(event);
        }
        // The drag logic still sees every event, including those that are part of a pinch.
        return super.onTouchEvent(event);
    }
}
