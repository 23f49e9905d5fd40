/*
 * Moves the item along one axis on top of the ProgressEffect fade. Both apply methods compute a
 * displacement factor with slideEase, then reset and write a translation into the android Matrix
 * in mode 0 or the MVP matrix in mode 1; any other mode leaves both alone. applyEnter takes the
 * direction from animationOutType and moves further out as p grows, while applyExit takes it from
 * animationInType and runs slideEase backwards so the item comes to rest.
 */
package com.jalralin.transition.motion;

import com.jalralin.transition.Easing;
import com.jalralin.baseutils.utils.MatrixUtils;

public class SlideEffect extends ProgressEffect {

    public SlideEffect(){
        super();
    }

    /**
     * The first two-thirds of p ramp cubically from 0 to 1, e.g. p = 1/3 gives 0.125. After that
     * the division applies to the whole 0.8 * easeOutCubic term, so the factor keeps rising past
     * 1: at p = 1, easeOutCubic(1/3) is about 0.704, giving 1 + 0.563 / 0.333 ≈ 2.69.
     */
    private float slideEase(float p){
        float alpha;
        if(p < 2.0f/3){
            alpha = Easing.easeInCubic(p/(2.0f/3));
        } else {
            alpha = 1 + 0.8f * Easing.easeOutCubic(p - 2.0f / 3)/(1.0f/3);
        }

        return alpha;
    }
    @Override
    public void applyEnter(float p) {
        super.applyEnter(p);
        // Despite its name this is the displacement factor; opacity was already set by
        // super.applyEnter.
        float alpha = slideEase(p);
        switch (itemInfo.animationOutType){
            case 104:
                if(mode == 0) {
                    getMatrix().reset();
                    // Horizontal offsets scale with itemInfo.scaleX: with scaleX 0.4 at p = 1 this
                    // is 1.5 * 0.4 * 2.69 ≈ 1.61.
                    getMatrix().preTranslate(1.5f * itemInfo.scaleX * alpha, 0);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvpMatrix());
                    MatrixUtils.translate(getMvpMatrix(), 1.5f * itemInfo.scaleX * alpha, 0, 0);
                }
                break;
            case 105:
                if(mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(1.5f * itemInfo.scaleX * -alpha, 0);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvpMatrix());
                    MatrixUtils.translate(getMvpMatrix(), 1.5f * itemInfo.scaleX * -alpha, 0, 0);
                }
                break;
            case 106:
                if(mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(0, 0.6f * itemInfo.scaleY * alpha);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvpMatrix());
                    // For the vertical cases the y offset has the opposite sign in mode 1 to the
                    // one used in mode 0.
                    MatrixUtils.translate(getMvpMatrix(), 0, 0.6f * itemInfo.scaleY * -alpha, 0);
                }
                break;
            case 107:
                if(mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(0, 0.6f * itemInfo.scaleY * -alpha);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvpMatrix());
                    MatrixUtils.translate(getMvpMatrix(), 0, 0.6f * itemInfo.scaleY * alpha, 0);
                }
                break;
        }
    }

    @Override
    public void applyExit(float p) {
        super.applyExit(p);
        // slideEase(1 - p) is about 2.69 at p = 0 and 0 at p = 1, so the offset shrinks to zero
        // over the phase.
        float alpha = slideEase(1.0f - p);
        switch (itemInfo.animationInType){
            case 104:
                if(mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(-1.5f * itemInfo.scaleX * alpha, 0);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvpMatrix());
                    MatrixUtils.translate(getMvpMatrix(), -1.5f * itemInfo.scaleX * alpha, 0, 0);
                }
                break;
            case 105:
                if(mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(1.5f * itemInfo.scaleX * alpha, 0);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvpMatrix());
                    MatrixUtils.translate(getMvpMatrix(), 1.5f * itemInfo.scaleX * alpha, 0, 0);
                }
                break;
            case 106:
                if(mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(0, -0.6f * itemInfo.scaleY * alpha);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvpMatrix());
                    MatrixUtils.translate(getMvpMatrix(), 0, 0.6f * itemInfo.scaleY * alpha, 0);
                }
                break;
            case 107:
                if(mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(0, 0.6f * itemInfo.scaleY * alpha);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvpMatrix());
                    MatrixUtils.translate(getMvpMatrix(), 0, -0.6f * itemInfo.scaleY * alpha, 0);
                }
                break;
        }
    }
}
