/*
 * Flips the item by scaling one axis through zero and back over each progress cycle: X when
 * itemInfo.animationLoopType is 209, otherwise Y. Mode 0 scales the 2D matrix about the input clip
 * centre, and mode 1 scales the MVP matrix.
 */
package com.jalralin.animation.transform;

import com.jalralin.transition.TransitionEffect;
import com.jalralin.baseutils.utils.MatrixUtils;

/**
 * 翻转动画
 */
public class FlipAnimation extends TransitionEffect {
    @Override
    public void applyProgress(float progress) {
        super.applyProgress(progress);
        if (mode == 0) {
            getMatrix().reset();
            if (itemInfo.animationLoopType == 209) {
                // The factor 1 − 4p is 1 at p = 0, 0 at 0.25 and −1 (mirrored) at 0.5.
                if (progress <= 0.5) {
                    getMatrix().preScale(1 - progress * 4, 1f, getInputClipRect().centerX(), getInputClipRect().centerY());
                } else {
                    getMatrix().preScale(progress * 4 - 3, 1f, getInputClipRect().centerX(), getInputClipRect().centerY());
                }
            } else {
                if (progress <= 0.5) {
                    getMatrix().preScale(1f, 1 - progress * 4, getInputClipRect().centerX(), getInputClipRect().centerY());
                } else {
                    getMatrix().preScale(1f, progress * 4 - 3, getInputClipRect().centerX(), getInputClipRect().centerY());
                }
            }
        } else if (mode == 1) {
            // No pivot is given here, so the scaling is about the MVP origin.
            MatrixUtils.setIdentity(getMvpMatrix());
            if (itemInfo.animationLoopType == 209) {//翻转
                if (progress <= 0.5) {
                    MatrixUtils.scale(getMvpMatrix(), 1 - progress * 4, 1f, 1f);
                } else {
                    MatrixUtils.scale(getMvpMatrix(), progress * 4 - 3, 1f, 1f);
                }
            } else {
                if (progress <= 0.5) {
                    MatrixUtils.scale(getMvpMatrix(), 1f, 1 - progress * 4, 1f);
                } else {
                    MatrixUtils.scale(getMvpMatrix(), 1f, progress * 4 - 3, 1f);
                }
            }
        }
    }
}
