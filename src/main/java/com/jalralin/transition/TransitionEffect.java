/*
 * Base Transition that holds the drawing state an effect produces: alpha, an android Matrix, a
 * 16-float MVP matrix, a bitmap and the clip rect. Subclasses override the apply methods, call
 * super to clear the bitmap, then write alpha or one of the two matrices depending on mode. The
 * nested Builder creates effects by reflection and must be given a Context.
 */
package com.jalralin.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.model.animation.AnimationParams;
import com.jalralin.baseutils.utils.MatrixUtils;

public abstract class TransitionEffect implements Transition {

    private float alpha = 1.0f;
    private Matrix matrix;
    private float[] mvpMatrix;
    private Bitmap bitmap;
    private RectF clipRect;

    protected AnimationParams itemInfo;

    protected float[] matrixValues;

    public float[] transformValues;

    // 0 drives the android Matrix, 1 drives the 4x4 MVP matrix
    protected int mode = 0;

    protected Context context;

    public TransitionEffect(){
        matrix = new Matrix();
        mvpMatrix = new float[16];
    }


    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    public RectF getClipRect() {
        return clipRect;
    }

    @Override
    public void setClipRect(RectF clipRect){
       this.clipRect = clipRect;
    }

    /**
     * Same field as getClipRect; subclasses use it as the scale pivot.
     */
    public RectF getInputClipRect(){
        return clipRect;
    }

    @Override
    public float[] getMatrixValues(){
        return matrixValues;
    }

    @Override
    public float getAlpha(){
        return alpha;
    }

    @Override
    public Bitmap getBitmap(){
        return bitmap;
    }
    @Override
    public float[] getMvpMatrix(){
        return mvpMatrix;
    }

    public float[] getTransformValues(){
        return transformValues;
    }

    public void resetMvpMatrix(){
        MatrixUtils.setIdentity(mvpMatrix);
    }

    @Override
    public void reset(){
        alpha = 1.0f;
        matrix.reset();
        bitmap = null;
        MatrixUtils.setIdentity(mvpMatrix);
    }

    @Override
    public void applyProgress(float p) {
        bitmap = null;
    }

    @Override
    public void applyExit(float p) {
        bitmap = null;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setTransformValues(float[] transformValues) {
      this.transformValues = transformValues;
    }

    public void setItemInfo(AnimationParams itemInfo) {
        this.itemInfo = itemInfo;
    }

    @Override
    public void applyEnter(float p) {
        bitmap = null;
    }

    /**
     * true gives the quartic ease-in p^4, false the ease-out 1-(p-1)^4; at p = 0.5 these are
     * 0.0625 and 0.9375, and both map 0 to 0 and 1 to 1.
     */
    public float interpolate(float p, boolean type) {
        if (type) {
            return (float) (p * p*p*p);
        } else {
            float f = p - 1.0f;
            return (float) -(f*f*f*f - 1);
        }
    }

    public static class Builder {
        protected AnimationParams itemInfo;
        protected Context context;
        protected int mode = 0;

        public Builder setItemInfo(AnimationParams itemInfo) {
            this.itemInfo = itemInfo;
            return this;
        }
        public Builder setMode(int mode){
            this.mode = mode;
            return this;
        }
        public Builder setContext(Context context){
            this.context = context;
            return this;
        }

        /**
         * The class needs a public no-argument constructor; a failed instantiation is printed and
         * yields null, while a missing Context throws after the instance is made. itemInfo is
         * optional.
         */
        public TransitionEffect build(Class<?> cls){
            TransitionEffect effect = null;
            try {
                effect = (TransitionEffect) cls.newInstance();
            }catch (Exception e){
                e.printStackTrace();
            }
            if(effect != null){
                if(itemInfo != null) {
                    effect.setItemInfo(itemInfo);
                }
                effect.mode = mode;
                if (context != null) {
                    effect.context = context;
                }else {
                    throw new IllegalStateException("mContext is null,with(Context context) should be called before create() called!");
                }
                // The constructor leaves the MVP array all zeros, so it is set to identity here
                // before first use.
                effect.resetMvpMatrix();
            }

            return effect;
        }
    }

}
