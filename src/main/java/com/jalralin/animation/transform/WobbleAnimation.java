/*
 * Rocks the item through a cubic-shaped rotation of up to 32.5 degrees each way. Mode 0 pivots at
 * (clip centre X, 0), and mode 1 pivots at the centre of the mapped bounds.
 */
package com.jalralin.animation.transform;

import com.jalralin.transition.TransitionEffect;
import com.jalralin.baseutils.utils.MatrixUtils;

public class WobbleAnimation extends TransitionEffect {

    @Override
    public void applyProgress(float progress) {
        super.applyProgress(progress);
        if (mode == 0) {
            getMatrix().reset();
            getMatrix().preRotate(computeRotation(progress) * 130, getInputClipRect().centerX(), 0);
        } else if (mode == 1) {
            MatrixUtils.setIdentity(getMvpMatrix());
            // The midpoints of bounds entries 0/2 and 1/3 give the point the rotation is wrapped
            // around.
            float[] outPuts = MatrixUtils.mapBounds(null, transformValues);
            float[] values = new float[2];
            values[0] = (outPuts[0] + outPuts[2]) / 2;
            values[1] = (outPuts[1] + outPuts[3]) / 2;
            MatrixUtils.translate(getMvpMatrix(), -values[0], -values[1], 0);
            // Axis z = −1 reverses the turn direction relative to axis +1.
            MatrixUtils.rotate(getMvpMatrix(), computeRotation(progress) * 130, 0, 0, -1f);
            MatrixUtils.translate(getMvpMatrix(), values[0], values[1], 0);
        }
    }

    /**
     * Cubic quarters passing through 0, −0.25, 0, 0.25 and 0 at t = 0, 0.25, 0.5, 0.75 and 1. For
     * example, t = 0 gives −(0.25 − 16 × 0.25³) = 0. The curve is flat at the peaks and steepest
     * at the zero crossings, and multiplying by 130 gives ±32.5 degrees.
     */
    public float computeRotation(float t) {
        float v1 = 0.25f - t;
        float v2 = 0.25f - t;
        float v3 = 0.25f - t;

        if (t < 0.25f) {
            return -(0.25f - 16 * (v1 * v2 * v3));
        } else if (t < 0.5f) {
            float lv1 = 0.25f - t;
            float lv2 = 0.25f - t;
            float lv3 = 0.25f - t;
            return -(0.25f + 16 * (lv1 * lv2 * lv3));
        } else if (t < 0.75f) {
            float v5 = 0.75f - t;
            float v6 = 0.75f - t;
            float v7 = 0.75f - t;
            return 0.25f - 16 * (v5 * v6 * v7);
        } else {
            float v8 = 0.75f - t;
            float v9 = 0.75f - t;
            float v10 = 0.75f - t;
            return 0.25f + 16 * (v8 * v9 * v10);
        }
    }
}
