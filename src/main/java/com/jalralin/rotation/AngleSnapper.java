/*
 * Snaps an item's rotation onto 0, 90, 180, 270 or 360. Once a rotation comes within 5° of one of
 * these, it jumps there and holds until the accumulated drag passes 24°.
 */
package com.jalralin.rotation;

import com.jalralin.graphicproc.graphicsitems.BaseItem;

/**
 angle snapping
 */

public class AngleSnapper {

    private static final float ROTATE_DELTA = 5.0f;

    /**
     * True while the rotation sits within the 8° coarse window of a snap angle.
     */
    private boolean tracking = true;

    // locked on angle
    private boolean locked = true;

    // the rotation angle after adhering to the angle
    private float accumulatedRotation = 0.f;

    /**
     Calculate the angle value after angle adsorption
     */
    public float computeRotationDelta(BaseItem mCurrentItem, float delta) {
        // Example, with tracking off: a rotation of 87 and a delta of −1 is within 5 of 90, so the
        // lock is released and 3 is returned to land on 90. Later calls at 90 return 0 until the
        // summed −delta exceeds 24. After that the deltas pass through until the angle leaves the
        // 8° window.
        float angle = mCurrentItem.getRotation();
        float newRotation = -delta;
        if (tracking) {
            int coarseAdjustedAngle = findCoarseSnapAngle(angle);

            if (coarseAdjustedAngle == -1) {
                tracking = false;
                accumulatedRotation = 0;
            } else {
                accumulatedRotation += newRotation;
            }

            if (Math.abs(accumulatedRotation) > 24f) {
                locked = true;
            }

            if (!locked) {
                newRotation = 0;
            }
        } else {
            int adjustedAngle = findSnapAngle(angle);
            if (adjustedAngle != -1) {
                tracking = true;
                locked = false;
                accumulatedRotation = 0;
                newRotation = adjustedAngle - angle;
            } else {
                locked = true;
            }
        }
        return newRotation;
    }

    public boolean isUnlocked() {
        return !locked;
    }

    // Adsorb to the corresponding angle
    private int snapToRightAngle(float angle, float threshold) {
        // Returns the first listed angle within the threshold, or −1 when none is close.
        for (final int angleStep : new int[]{0, 90, 180, 270, 360}) {
            if (Math.abs(angleStep - angle) <= threshold) {
                return angleStep;
            }
        }
        return -1;
    }

    private int findCoarseSnapAngle(float angle) {
        return snapToRightAngle(angle, 8);
    }

    // find adsorbed angle
    private int findSnapAngle(float angle) {
        return snapToRightAngle(angle, ROTATE_DELTA);
    }
}
