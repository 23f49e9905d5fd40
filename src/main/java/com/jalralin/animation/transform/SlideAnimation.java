/*
 * Moves the item vertically along a multi-stage slide curve, scaled by 0.6 × itemInfo.scaleY. The
 * offset is negated in the 2D matrix (mode 0) and not negated in the MVP matrix (mode 1).
 */
package com.jalralin.animation.transform;

import com.jalralin.transition.Easing;
import com.jalralin.transition.TransitionEffect;
import com.jalralin.baseutils.utils.MatrixUtils;

public class SlideAnimation extends TransitionEffect {

    /**
     * The curve has five stages. It dips linearly to −0.1 by t = 1/15, then rises by 0.4 × easeIn
     * until 0.2. Next it follows 0.3 + 0.7 × (1 − easeIn(1 − u)) until 2/3, then 1 − 1.1 ×
     * easeFall until about 0.967, and finally goes linearly from −0.1 to 0. For t ≥ 1 it returns
     * 0.
     */
    private float computeSlide(float t) {
        if (t < 0.06666667f) {
            return -0.1f * (t / 0.06666667f);
        } else if (t < 0.2f) {
            return -0.1f + (0.4f * Easing.easeIn((t - 0.06666667f) / 0.13333334f));
        } else if (t < 0.6666667f) {
            return 0.3f + (0.7f * (1.0f - Easing.easeIn(1.0f - ((t - 0.2f) / 0.46666667f))));
        } else if (t < 0.96666664f) {
            return 1.0f - (Easing.easeFall((t - 0.6666667f) / 0.3f) * 1.1f);
        } else {
            if (t >= 1.0f) {
                return 0.0f;
            }
            return ((t - 0.96666664f) / 0.033333335f) * 0.1f - 0.1f;
        }
    }

    @Override
    public void applyProgress(float progress) {
        super.applyProgress(progress);
        if (mode == 0) {
            getMatrix().reset();
            getMatrix().preTranslate(0.0f, -itemInfo.scaleY * 0.6f * computeSlide(progress));
        } else if (mode == 1) {
            MatrixUtils.setIdentity(getMvpMatrix());
            MatrixUtils.translate(getMvpMatrix(), 0.0f, itemInfo.scaleY * 0.6f * computeSlide(progress), 0.0f);
        }
    }
}
