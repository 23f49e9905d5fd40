/*
 * Pulses the item's uniform scale as 1 + computeScale(progress), about the input clip centre in
 * mode 0 or the MVP origin in mode 1.
 */
package com.jalralin.animation.transform;

import com.jalralin.transition.TransitionEffect;
import com.jalralin.baseutils.utils.MatrixUtils;

public class PulseScale extends TransitionEffect {
    @Override
    public void applyProgress(float progress) {
        super.applyProgress(progress);
        if (mode == 0) {
            getMatrix().reset();
            getMatrix().preScale(computeScale(progress) + 1.0f, computeScale(progress) + 1.0f, getInputClipRect().centerX(), getInputClipRect().centerY());
        } else if (mode == 1) {
            MatrixUtils.setIdentity(getMvpMatrix());
            MatrixUtils.scale(getMvpMatrix(), computeScale(progress) + 1f, computeScale(progress) + 1f, 1f);
        }
    }

    /**
     * Piecewise-linear offset rising from 0 to 0.3 by t = 1/3 and falling to −0.04 by 0.8. It then
     * goes to 0, −0.04 and 0 in three steps of 1/15, so the scale peaks at 1.3 and ends at 1. For
     * t ≥ 1 the offset is 0.
     */
    public float computeScale(float t) {
        if (t < 0.33333334f) {
            return (0.3f * t) / 0.33333334f;
        } else if (t < 0.8f) {
            return 0.3f - ((0.34f * (t - 0.33333334f)) / 0.46666667f);
        } else if (t < 0.8666667f) {
            return -0.04f + ((0.04f * (t - 0.8f)) / 0.06666667f);
        } else if (t < 0.93333334f) {
            return -((0.04f * (t - 0.8666667f)) / 0.06666667f);
        } else if (t >= 1.0f) {
            return 0.0f;
        } else {
            return ((0.04f * (t - 0.93333334f)) / 0.06666667f) - 0.04f;
        }
    }


}
