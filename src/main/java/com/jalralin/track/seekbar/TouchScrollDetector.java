/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on a ScaleGestureCallback.
 * onTouchEvent first feeds each event to a MultiTouchDetector, whose listener forwards gesture
 * start, end and scale updates, and then to handleTouchEvent, which follows one active pointer.
 * Dragging starts only once the pointer has moved touch slop away from its down point; after that,
 * each move reports the delta since the previous move. A VelocityTracker lives from ACTION_DOWN to
 * ACTION_UP or ACTION_CANCEL and decides on release whether the drag ends in a fling.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.jalralin.graphicproc.gestures.MultiTouchDetector;
import com.jalralin.graphicproc.gestures.ScaleGestureCallback;

public class TouchScrollDetector {
    /**
     * In pixels per second, as scaled by ViewConfiguration; a release at or above this speed on
     * either axis is a fling.
     */
    private final float minFlingVelocity;
    private final float touchSlop;
    private ScaleGestureCallback listener;

    /**
     * Until dragging starts these hold the down position; during a drag each move updates them.
     */
    private float lastX, lastY;
    private boolean isDragging;

    /**
     * The pointer followed across events; activePointerIndex is recomputed from it after every
     * event.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;

    private final MultiTouchDetector rotateDetector;

    private VelocityTracker velocityTracker;

    public TouchScrollDetector(Context context, ScaleGestureCallback listener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();

        this.listener = listener;

        MultiTouchDetector.MultiTouchListener multiTouchListener =
                new MultiTouchDetector.MultiTouchListener() {
                    @Override
                    public boolean onMultiTouchBegin(MultiTouchDetector detector) {
                        if (TouchScrollDetector.this.listener != null) {
                            TouchScrollDetector.this.listener.onGestureStart(detector);
                        }
                        return true;
                    }

                    @Override
                    public void onMultiTouchEnd(MultiTouchDetector detector) {
                        if (TouchScrollDetector.this.listener != null) {
                            TouchScrollDetector.this.listener.onGestureEnd(detector);
                        }
                    }

                    @Override
                    public boolean onMultiTouchUpdate(MultiTouchDetector detector) {
                        float scaleFactor = detector.getScaleFactor();
                        // NaN and infinite factors are dropped and reported as unhandled. Negative
                        // factors are skipped but still reported as handled.
                        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                            return false;
                        }
                        if (scaleFactor >= 0) {
                            // Passes null for the detector argument. Unlike the begin and end
                            // callbacks, this path requires a non-null listener.
                            TouchScrollDetector.this.listener.onScale(null, scaleFactor,
                                    detector.getFocusX(), detector.getFocusY());
                        }
                        return true;
                    }
                };
        rotateDetector = new MultiTouchDetector(context, multiTouchListener);
        rotateDetector.setMinSpan(1);

        rotateDetector.setTouchSlop(ViewConfiguration.get(context).getScaledTouchSlop());
    }

    /**
     * If reading at the active index throws, for example after findPointerIndex returned -1, the
     * first pointer's coordinate is used.
     */
    private float getActivePointerX(MotionEvent event) {
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    private float getActivePointerY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    private boolean handleTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
                // Each gesture gets a fresh tracker, recycled on ACTION_UP or ACTION_CANCEL.
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }

                lastX = getActivePointerX(event);
                lastY = getActivePointerY(event);
                isDragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getActivePointerX(event);
                final float y = getActivePointerY(event);
                // Because lastX and lastY stay at the down point until dragging starts, the slop
                // test measures total travel. With a slop of 8, dx 6 and dy 6 give about 8.49 and
                // start the drag.
                final float dx = x - lastX, dy = y - lastY;

                if (!isDragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    isDragging = Math.sqrt((dx * dx) + (dy * dy))
                            >= touchSlop;
                }

                // The move that crosses the slop is itself reported. Only moves during a drag are
                // added to the tracker.
                if (isDragging) {
                    listener.onDragMove(event, dx, dy);
                    lastX = x;
                    lastY = y;

                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Cancel recycles the tracker without a fling; isDragging keeps its value until
                // the next ACTION_DOWN.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (isDragging) {
                    if (velocityTracker != null) {
                        lastX = getActivePointerX(event);
                        lastY = getActivePointerY(event);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity();
                        final float vY = velocityTracker.getYVelocity();

                        // If the velocity reaches the minimum fling velocity, call
                        // listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are negated, so a rightward fling reports a negative x
                            // velocity.
                            listener.onPointerMove(event, lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = getActionPointerIndex(event.getAction());
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
        }

        // Runs after every action. Once the id is invalid it looks up pointer id 0, and a missing
        // id gives -1, which the coordinate getters catch.
        activePointerIndex = event.findPointerIndex(
                activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        return true;
    }

    /**
     * Reflects only the multi-touch detector, not single-pointer dragging.
     */
    public boolean isGestureInProgress() {
        return rotateDetector.isInProgress();
    }

    /**
     * If the multi-touch detector throws, handleTouchEvent is skipped for that event. Every path
     * returns true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            rotateDetector.onTouchEvent(event);
            return handleTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // Invalid pointer index in the event; treat it as consumed
        }
        return true;
    }

    /**
     * A packed action of 0x0106, which is ACTION_POINTER_UP for the second pointer, gives index 1.
     */
    static int getActionPointerIndex(int action) {
        return ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }
}
