/*
 * Jitters the item with a random translation when progress enters a new tenth. lastStep holds one
 * more than the tenth seen on the previous update, and reset() zeroes it.
 */
package com.jalralin.animation.transform;

import com.jalralin.transition.TransitionEffect;
import com.jalralin.baseutils.utils.MatrixUtils;

import java.util.Random;

public class ShakeAnimation extends TransitionEffect {

    //当前抖动次数
    private int lastStep = 0;

    /**
     * Offsets are uniform within ±0.35 and ±0.25 of the smaller item scale.
     */
    private void applyRandomShake() {
        //图片圆心进行移动
        float scaleX = Math.min(itemInfo.scaleX, itemInfo.scaleY);
        float randomX = (scaleX * 0.7f / 2.0f) * (new Random().nextFloat() * 2 - 1);
        float randomY = (scaleX * 0.5f / 2.0f) * (new Random().nextFloat() * 2 - 1);

        if (mode == 0) {
            getMatrix().reset();
            getMatrix().preTranslate(randomX, randomY);
        } else if (mode == 1) {
            MatrixUtils.setIdentity(getMvpMatrix());
            MatrixUtils.translate(getMvpMatrix(), randomX, randomY, 0);
        }
    }


    @Override
    public void applyProgress(float progress) {
        super.applyProgress(progress);
        float t = progress * 1000f;
        // Progress below 0.1 after lastStep reached 10 starts a new cycle and shakes at once.
        // Otherwise a shake happens only on entering a new tenth: from a fresh start, 0.05 shakes,
        // 0.08 does not and 0.12 does.
        if (!(t < 100) || lastStep < 10) {
            int cStep = ((int) t) / 100;
            if (cStep - lastStep >= 1 || t >= lastStep * 100) {
                applyRandomShake();
            }
        } else {
            applyRandomShake();
        }
        lastStep = ((int) t) / 100 + 1;
    }

    @Override
    public void reset() {
        super.reset();
        lastStep = 0;
    }
}
