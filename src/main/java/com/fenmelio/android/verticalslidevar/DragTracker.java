/*
 * Filters drag deltas so that a position coming back within threshold of zero snaps to zero and
 * then stays held until the accumulated movement exceeds slop. filter returns the delta to apply,
 * and tracking, accumulated and passThrough carry the state between calls.
 */
package com.fenmelio.android.verticalslidevar;

public class DragTracker {

    private final int threshold, slop;

    private float accumulated;
    private boolean tracking;
    private boolean passThrough;

    public DragTracker(int threshold, int slop) {
        this.accumulated = 0.0f;
        this.tracking = false;
        this.passThrough = true;
        this.threshold = threshold;
        this.slop = slop;
        this.reset();
    }

    public boolean isTracking() {
        return this.tracking;
    }

    public void reset() {
        this.accumulated = 0.0f;
        this.tracking = true;
        this.passThrough = true;
    }

    public float filter(float dy, float position) {
        float result = 0;
        if (this.tracking) {
            this.accumulated = this.accumulated + dy;
            if (Math.abs(position + dy) > this.threshold) {
                this.tracking = false;
            }
            if (Math.abs(accumulated) > this.slop) {
                this.passThrough = true;
            }
        } else {
            if (Math.abs(position + dy) < this.threshold) {
                // Example with threshold 10: position 11 and dy -4 give 7, so this returns -11 and
                // the position lands exactly on zero.
                result = -position;
                this.passThrough = false;
                this.tracking = true;
                this.accumulated = 0.0f;
            } else {
                this.passThrough = true;
            }
        }
        return this.passThrough ? dy : result;
    }
}
