/*
 * Scales the item on top of the ProgressEffect fade. applyEnter eases in with p^4 and, by
 * animationOutType, grows to 1.5 for 102 or shrinks to 0.5 for 103; applyExit eases out with
 * 1-(p-1)^4 and, by animationInType, starts from 0.5 or 1.5 and returns to 1.
 */
package com.jalralin.transition.motion;

import com.jalralin.baseutils.utils.MatrixUtils;

public class ZoomEffect extends ProgressEffect {
    @Override
    public void applyEnter(float p) {
        super.applyEnter(p);
        float value = interpolate(p, true);
        switch (itemInfo.animationOutType){
            case 102:
                if(mode == 0) {
                    getMatrix().reset();
                    // In mode 0 the pivot is the center of the clip rect, so a clip rect must be
                    // set before applying; mode 1 scales the MVP matrix with no pivot argument.
                    getMatrix().preScale(1.0f + value * 0.5f, 1.0f + value * 0.5f, getInputClipRect().centerX(), getInputClipRect().centerY());
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvpMatrix());
                    MatrixUtils.scale(getMvpMatrix(), 1.0f + value * 0.5f, 1.0f + value * 0.5f, 0);
                }
                break;
            case 103:
                if(mode == 0) {
                    getMatrix().reset();
                    getMatrix().preScale(1.0f - value * 0.5f, 1.0f - value * 0.5f, getInputClipRect().centerX(), getInputClipRect().centerY());
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvpMatrix());
                    MatrixUtils.scale(getMvpMatrix(), 1.0f - value * 0.5f, 1.0f - value * 0.5f, 0);
                }
                break;
        }
    }

    @Override
    public void applyExit(float p) {
        super.applyExit(p);
        float value = interpolate(p, false);
        switch (itemInfo.animationInType){
            case 102:
                if(mode == 0) {
                    getMatrix().reset();
                    // Example p = 0.5: value is 0.9375, so code 102 gives 1 - 0.0625 * 0.5 =
                    // 0.96875, close to full size already.
                    getMatrix().preScale(1.0f - (1.0f - value) * 0.5f, 1.0f - (1.0f - value) * 0.5f, getInputClipRect().centerX(), getInputClipRect().centerY());
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvpMatrix());
                    MatrixUtils.scale(getMvpMatrix(), 1.0f - (1.0f - value) * 0.5f, 1.0f - (1.0f - value) * 0.5f, 0);
                }
                break;
            case 103:
                if(mode == 0) {
                    getMatrix().reset();
                    getMatrix().preScale(1.0f + (1.0f - value) * 0.5f, 1.0f + (1.0f - value) * 0.5f, getInputClipRect().centerX(), getInputClipRect().centerY());
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvpMatrix());
                    MatrixUtils.scale(getMvpMatrix(), 1.0f + (1.0f - value) * 0.5f, 1.0f + (1.0f - value) * 0.5f, 0);
                }
                break;
        }
    }
}
