/*
 * Sets alpha linearly from startScale at progress 0 to 1 at progress 1, so startScale 0.4 gives
 * 0.7 at half progress.
 */
package com.jalralin.animation.transform;

import com.jalralin.transition.motion.ProgressEffect;

public class ProgressAnimation extends ProgressEffect {

    @Override
    public void applyProgress(float progress) {
        super.applyProgress(progress);
        setAlpha(startScale + ((1.0f - startScale) * progress));
    }

}
