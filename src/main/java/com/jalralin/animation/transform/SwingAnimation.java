/*
 * Rocks the item with a triangle-wave rotation of up to 30 degrees each way. In mode 0 it turns
 * about the clip centre; in mode 1 the MVP rotation is wrapped around a mapped point.
 */
package com.jalralin.animation.transform;

import com.jalralin.transition.TransitionEffect;
import com.jalralin.baseutils.utils.MatrixUtils;

/**
 * Swing ease
 */
public class SwingAnimation extends TransitionEffect {

    @Override
    public void applyProgress(float progress) {
        super.applyProgress(progress);
        if (mode == 0) {
            getMatrix().reset();
            getMatrix().preRotate(computeSwing(progress) * 120, getInputClipRect().centerX(), getInputClipRect().centerY());
        } else if (mode == 1) {
            MatrixUtils.setIdentity(getMvpMatrix());
            float[] out = new float[2];
            MatrixUtils.mapPoint(getTransformValues(), new float[]{0, 0}, out);
            MatrixUtils.translate(getMvpMatrix(), -out[0], -out[1], 0);
            // The negative factor reverses mode 0's sign.
            MatrixUtils.rotate(getMvpMatrix(), computeSwing(progress) * -120, 0, 0, 1f);
            MatrixUtils.translate(getMvpMatrix(), out[0], out[1], 0);
        }
    }

    /**
     * Triangle wave going from 0 to −0.25 by t = 0.25, back to 0 at 0.5, to +0.25 at 0.75 and to 0
     * at 1; multiplied by 120 this gives ±30 degrees.
     */
    private float computeSwing(float t) {
        if (t < 0.25f) {
            return -t;
        } else if (t < 0.5f) {
            return -(0.5f - t);
        } else if (t < 0.75f) {
            return 1 * (t - 0.5f);
        } else {
            return 1 - t;
        }
    }
}
