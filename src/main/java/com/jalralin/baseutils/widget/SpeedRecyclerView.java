/*
 * A RecyclerView whose flings are capped: fling clamps both velocities to the same bound before
 * passing them to the stock implementation, so a very fast swipe behaves like one at the cap.
 */
package com.jalralin.baseutils.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedRecyclerView extends RecyclerView {

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Limits the fling velocity to the range [-8000, 8000]
    private int clampVelocity(int velocityY) {
        // Zero goes to the else branch and comes back unchanged, since max(0, -8000) is 0; 12000
        // becomes 8000 and -9500 becomes -8000.
        if (velocityY > 0) {
            return Math.min(velocityY, 8000);
        } else {
            return Math.max(velocityY, -8000);
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityY = clampVelocity(velocityY);
        velocityX = clampVelocity(velocityX);
        // The super call's result is returned as is, so callers still learn whether a fling
        // started.
        return super.fling(velocityX, velocityY);
    }

}
