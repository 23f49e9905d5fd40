/*
 * Shifts the item vertically along a bounce curve, scaled by 0.6 × itemInfo.scaleY, and rebuilds
 * the 2D matrix (mode 0) or the MVP matrix (mode 1) on each progress update.
 */
package com.jalralin.animation.transform;

import com.jalralin.transition.Easing;
import com.jalralin.transition.TransitionEffect;
import com.jalralin.baseutils.utils.MatrixUtils;

/**
 * 弹跳动画
 */
public class BounceSlide extends TransitionEffect {

    /**
     * First half gives 1.2 × easeBounce(2t), second half gives 1.2 − 1.2 × easeBounce(2t − 1), and
     * t ≥ 1 returns 0.
     */
    private float computeBounce(float t) {
        if (t < 0.5) {
            final float a = t / 0.5f;
            return 1.2f * Easing.easeBounce(a);
        } else {
            if (t >= 1) {
                return 0;
            }
            final float a = (t - 0.5f) / 0.5f;
            return 1.2f - 1.2f * Easing.easeBounce(a);
        }
    }

    @Override
    public void applyProgress(float progress) {
        super.applyProgress(progress);
        if (mode == 0) {
            getMatrix().reset();
            // The offset is negated here but not in mode 1.
            getMatrix().preTranslate(0f, -itemInfo.scaleY * 0.6f * computeBounce(progress));
        } else if (mode == 1) {
            MatrixUtils.setIdentity(getMvpMatrix());
            MatrixUtils.translate(getMvpMatrix(), 0f, itemInfo.scaleY * 0.6f * computeBounce(progress), 0.0f);
        }
    }
}
