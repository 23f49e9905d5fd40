/*
 * Contract for one animation effect: the caller sets the clip rect and transform values, feeds a
 * progress value to an apply method, then reads alpha, matrices, bitmap and clip rect.
 */
package com.jalralin.transition;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface Transition {
    void applyEnter(float p);
    void applyExit(float p);
    void applyProgress(float p);
    Bitmap getBitmap();
    Matrix getMatrix();
    RectF getClipRect();
    float[] getMatrixValues();
    void reset();
    float[] getMvpMatrix();
    float getAlpha();

    void setTransformValues(float[] transformValues);
    void setClipRect(RectF clipRect);
}
