/*
 * Works out how far a list should auto-scroll in one frame while a dragged item is held near its
 * edge. computeScrollDelta combines two curves: one rising quickly with how far past the edge the
 * touch is, one rising slowly with how long it has been held. It reads its per-frame cap from a
 * resource dimension once and caches it.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R;

public class TrackLayoutHelper {

    /**
     * Fast start, slow finish: t = 0.5 gives 1 - 0.5^5 = 0.96875.
     */
    private static final Interpolator easeOutQuintInterpolator = new Interpolator() {

        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Slow start: t = 0.5 gives only 0.03125, so scrolling stays gentle until the hold has run a
     * while.
     */
    private static final Interpolator easeInQuintInterpolator = new Interpolator() {

        @Override
        public float getInterpolation(float t) {
            return t * t * t * t * t;
        }
    };

    /**
     * -1 means not yet read; the first getMaxDragScrollPerFrame call fills it.
     */
    private int maxDragScrollPerFrame = -1;

    public TrackLayoutHelper(Context context) {

    }

    private int getMaxDragScrollPerFrame(RecyclerView recyclerView) {
        if (maxDragScrollPerFrame == -1) {
            maxDragScrollPerFrame = recyclerView.getResources()
                    .getDimensionPixelSize(R.dimen.item_touch_helper_max_drag_scroll_per_frame);
        }
        return maxDragScrollPerFrame;
    }

    public int computeScrollDelta(RecyclerView recyclerView, float threshold, float velocity, int direction, long holdDuration) {
        final int maxDragScroll = getMaxDragScrollPerFrame(recyclerView);
        final float absOutside = Math.abs(velocity);
        final int directionMultiply = (int) Math.signum(velocity);
        // Capped at 1, so going further past the threshold never scrolls faster than the cap.
        // Example: cap 20, velocity 50, threshold 100 gives ratio 0.5 and distanceScroll 19.375.
        final float outsideRatio = Math.min(1.0f, absOutside * 1.0f / threshold);
        final float distanceScroll = directionMultiply * maxDragScroll
                * easeOutQuintInterpolator.getInterpolation(outsideRatio);

        final float timeRatio;
        // The time ramp saturates at 2000; a hold of 1000 gives ratio 0.5, and 19.375 * 0.03125
        // truncates to 0.
        if (holdDuration > 2000) {
            timeRatio = 1.0f;
        } else {
            timeRatio = holdDuration / 2000f;
        }
        final int retDelta = (int) (distanceScroll
                * easeInQuintInterpolator.getInterpolation(timeRatio));
        // A zero result is replaced by one pixel in the sign of velocity, so the list keeps
        // creeping.
        if (retDelta == 0) {
            return velocity > 0 ? 1 : -1;
        }
        return retDelta;
    }
}
