/*
 * Fades the item with easeInOutSine: applyEnter takes alpha from 1 down to startScale, which is 0,
 * and applyExit brings it back from startScale to 1; at p = 0.5 both give 0.5.
 */
package com.jalralin.transition.motion;

import com.jalralin.transition.Easing;
import com.jalralin.transition.TransitionEffect;

public class ProgressEffect extends TransitionEffect {

    protected float startScale = 0.0f;

    public ProgressEffect(){
        super();
    }


    @Override
    public void applyEnter(float p) {
        super.applyEnter(p);
        float w = startScale;
        float alpha = 1.0f+(w - 1)*Easing.easeInOutSine(p);
        setAlpha(alpha);
    }

    @Override
    public void applyExit(float p) {
        super.applyExit(p);
        float alpha = startScale+(1-startScale)*Easing.easeInOutSine(p);
        setAlpha(alpha);
    }
}
