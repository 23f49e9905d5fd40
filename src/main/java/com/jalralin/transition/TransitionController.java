/*
 * Drives one item's animation across its time range. setup asks TransitionFactory for either one
 * looping transition or an in/out pair, chosen from the AnimationParams type codes. updateProgress
 * picks the phase from the current time, pushes the stored clip rect and transform values into
 * that transition and applies a progress value. The getters read from whichever transition was
 * made current last, with neutral defaults when there is none.
 */
package com.jalralin.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.model.animation.AnimationParams;
import com.jalralin.baseutils.utils.MatrixUtils;

public class TransitionController {

    private RectF mClipRect;

    public float[] transformValues;

    private AnimationParams itemInfo;

    private Transition enterTransition;
    private Transition exitTransition;

    private Transition singleTransition;

    private Transition currentTransition;

    private boolean enabled = true;

    /**
     * A null itemInfo returns early and keeps any earlier transitions. A nonzero loop type wins
     * over the in/out types; otherwise both in and out transitions are built and the in transition
     * becomes current. Any of them can be null when the factory has no class for the code.
     */
    public void setup(Context context, AnimationParams itemInfo, int mode){
        if(itemInfo == null){
            return;
        }
        // The transitions below are built from the argument, but the stored itemInfo is only
        // swapped when a type or duration field differs, so the two can be different objects with
        // equal timing.
        updateItemInfo(itemInfo);
        if(itemInfo.animationLoopType != 0){
            enterTransition = null;
            exitTransition = null;
            singleTransition = TransitionFactory.createTransition(context, itemInfo, itemInfo.animationLoopType, mode);
            setCurrentTransition(singleTransition);
        } else {
            enterTransition = TransitionFactory.createTransition(context, itemInfo, itemInfo.animationInType, mode);
            exitTransition = TransitionFactory.createTransition(context, itemInfo, itemInfo.animationOutType, mode);
            singleTransition = null;
            setCurrentTransition(enterTransition);
        }
    }

    public AnimationParams getItemInfo(){
        return itemInfo;
    }

    public Bitmap getBitmap(){
        if(currentTransition != null){
            return currentTransition.getBitmap();
        }
        return null;
    }

    public float[] getMatrixValues(){
        if(currentTransition != null){
            return currentTransition.getMatrixValues();
        }
        return null;
    }

    public RectF getClipRect(){
        if(currentTransition != null){
            return currentTransition.getClipRect();
        }
        return null;
    }

    public Matrix getMatrix(){
        if(currentTransition != null){
            return currentTransition.getMatrix();
        }
        return new Matrix();
    }

    public float[] getMvpMatrix(){
        if(currentTransition != null){
            return currentTransition.getMvpMatrix();
        }
        float[] matrix = new float[16];
        MatrixUtils.setIdentity(matrix);
        return matrix;
    }

    public void resetTransitions(){
        if(enterTransition != null){
            enterTransition.reset();
        }
        if(exitTransition != null){
            exitTransition.reset();
        }
        if(singleTransition != null){
            singleTransition.reset();
        }
    }

    /**
     * Progress is elapsed time over duration, floored at 0 but not capped at 1. Example: start
     * 1_000_000, now 1_250_000, duration 500_000 gives 0.5. A zero duration counts as finished and
     * gives 1.
     */
    private float computeProgress(long startUs, long currentTimeUs, long totalDurationUs){
        if(totalDurationUs == 0){
            return 1.0f;
        }

        return Math.max(0.0f, (float)(currentTimeUs - startUs) / totalDurationUs);
    }
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
        if(!enabled){
            resetTransitions();
        }
    }

    public void setClipRect(RectF rect){
        mClipRect = rect;
    }

    public void setTransformValues(float[] values){
        transformValues = values;
    }

    private void updateItemInfo(AnimationParams itemInfo){
        if(this.itemInfo == null
                || this.itemInfo.animationInType != itemInfo.animationInType
                || this.itemInfo.animationOutType != itemInfo.animationOutType
                || this.itemInfo.animationLoopType != itemInfo.animationLoopType
                || this.itemInfo.inDuration != itemInfo.inDuration
                || this.itemInfo.outDuration != itemInfo.outDuration
                || this.itemInfo.totalDuration != itemInfo.totalDuration
                ){
            this.itemInfo = itemInfo;
        }
    }

    public float getAlpha(){
        if(currentTransition != null){
            return currentTransition.getAlpha();
        }

        return 1.0f;
    }

    public void setCurrentTransition(Transition transition){
        this.currentTransition = transition;
    }

    public void updateProgress(long startUs, long endUs, long currentTimeUs){
        if(itemInfo == null || ((itemInfo.animationLoopType == 0 && itemInfo.animationInType == 0 && itemInfo.animationOutType == 0))){
            return;
        }
        if(!enabled){
            return;
        }

        // Past endUs the last applied state is left as it was rather than reset.
        if(currentTimeUs > endUs){
            return;
        }

        // Example with start 0, end 10s, inDuration 2s, outDuration 3s: up to 2s runs the in
        // transition, from 7s on the out transition, and times in between reset everything. When
        // the two windows overlap on a short item, the in phase is tested first and wins.
        if(itemInfo.animationLoopType == 0){
            if(currentTimeUs <= startUs + itemInfo.inDuration){
                if(itemInfo.animationInType != 0 && enterTransition != null){
                    setCurrentTransition(enterTransition);
                    enterTransition.setClipRect(mClipRect);
                    enterTransition.setTransformValues(transformValues);
                    // The in transition is driven through applyExit; the effects read
                    // animationInType in that method to pick their direction.
                    enterTransition.applyExit(computeProgress(startUs, currentTimeUs, itemInfo.inDuration));
                } else {
                    resetTransitions();
                }
            } else if(currentTimeUs >= endUs - itemInfo.outDuration){
                if(itemInfo.animationOutType != 0 && exitTransition != null){
                    setCurrentTransition(exitTransition);
                    exitTransition.setClipRect(mClipRect);
                    exitTransition.setTransformValues(transformValues);
                    // Out-phase progress counts from endUs - outDuration, so at 8.5s in the
                    // example above it is 0.5; the out transition is driven through applyEnter,
                    // which reads animationOutType.
                    exitTransition.applyEnter(computeProgress(endUs - itemInfo.outDuration, currentTimeUs, itemInfo.outDuration));
                } else {
                    resetTransitions();
                }
            } else {
                // Between phases every transition returns to neutral, while currentTransition
                // still points at the last one used.
                resetTransitions();
            }
        } else {
            if(singleTransition != null){
                setCurrentTransition(singleTransition);
                singleTransition.setClipRect(mClipRect);
                singleTransition.setTransformValues(transformValues);
                // Loop progress is measured from time 0, not startUs, over totalDuration, and
                // rises past 1 once currentTimeUs exceeds totalDuration.
                singleTransition.applyProgress(computeProgress(0, currentTimeUs, itemInfo.totalDuration));
            }
        }

    }
}
