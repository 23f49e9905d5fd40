/*
 * Lets a view keep a touch gesture by returning true, until a move goes farther vertically than
 * horizontally and beyond the scaled touch slop. From then on it returns false until the gesture
 * ends. Down records the start point and clears the flag.
 */
package com.fenmelio.android.verticalslidevar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class GestureTouchWrapper implements View.OnTouchListener {

    /** The scaled touch slop. */
    private int touchSlop;
    private boolean intercepted = false;
    private float downX;
    private float downY;

    /** Instantiated with a [Context] instance. */
    public GestureTouchWrapper(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        // Up and cancel clear the flag before it is checked, so each new gesture starts unblocked.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            intercepted = false;
        }
        if (intercepted) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                // The current point is rounded to the nearest pixel before the offset is taken.
                // For example, a start at y=100 and a move to y=120 with no x change gives dy 20,
                // which blocks the gesture when the slop is 16.
                int dx = (int) (((int)(x + 0.5f)) - downX);
                int dy = (int) (((int)(y + 0.5f)) - downY);
                boolean isHorizon = Math.abs(dy) > Math.abs(dx);
                boolean overTouchSlop = Math.abs(dy) > touchSlop;
                if (isHorizon && overTouchSlop) {
                    intercepted = true;
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                intercepted = false;
                downX = x;
                downY = y;
                break;
            }

        }
        return true;
    }



}
