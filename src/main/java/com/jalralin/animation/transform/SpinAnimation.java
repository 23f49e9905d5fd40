/*
 * Rotates the item in three phases. Enter spins two turns while shrinking, the loop turns once per
 * progress cycle, and exit spins two turns while growing. Direction comes from codes in itemInfo
 * (108/109 for enter and exit, 204/205 for the loop), and any other code skips this class's matrix
 * updates. Mode 0 edits the 2D matrix about the input clip centre, and mode 1 rebuilds the MVP
 * matrix.
 */
package com.jalralin.animation.transform;

import com.jalralin.transition.Easing;
import com.jalralin.transition.TransitionEffect;
import com.jalralin.baseutils.utils.MatrixUtils;

/**
 * 旋转
 */
public class SpinAnimation extends TransitionEffect {

    /**
     * Number of full rotations in enter and exit, so t = 1 gives turns × 360 = 720 degrees.
     */
    private int turns = 2;

    @Override
    public void applyEnter(float progress) {
        super.applyEnter(progress);
        // Rotation and scale both follow this eased t, so t = 0.25 means 180 degrees at scale
        // 0.75.
        final float t = Easing.easeRotate(progress);
        switch (itemInfo.animationOutType) {
            case 108:
                if (mode == 0) {
                    // The matrix is reset first so that each frame replaces the previous frame's
                    // transform instead of adding to it.
                    getMatrix().reset();
                    // preRotate followed by preScale means points are scaled first and then
                    // turned, both about the clip centre.
                    getMatrix().preRotate(t * 360 * turns, getInputClipRect().centerX(), getInputClipRect().centerY());
                    getMatrix().preScale(1 - t * 1.0f, 1 - t * 1.0f, getInputClipRect().centerX(), getInputClipRect().centerY());
                } else if (mode == 1) {
                    // Starting from identity keeps each frame's MVP transform absolute.
                    MatrixUtils.setIdentity(getMvpMatrix());
                    float[] out = new float[2];
                    // Maps point (0, 0) through the current transform values to get the point the
                    // rotation is wrapped around, so the pivot moves off the MVP origin.
                    MatrixUtils.mapPoint(getTransformValues(), new float[]{0, 0}, out);
                    MatrixUtils.translate(getMvpMatrix(), -out[0], -out[1], 0);
                    // The angle sign here is opposite to mode 0's for the same case.
                    MatrixUtils.rotate(getMvpMatrix(), -(turns * 360 * t), 0, 0, 1f);
                    MatrixUtils.translate(getMvpMatrix(), out[0], out[1], 0);
                    // A Z scale of 0 flattens depth, and X and Y reach 0 when t is 1.
                    MatrixUtils.scale(getMvpMatrix(), 1 - t * 1.0f, 1 - t * 1.0f, 0f);
                }
                break;
            // Same as 108 with both rotation signs flipped, so it turns the other way.
            case 109:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preRotate(t * -360 * turns, getInputClipRect().centerX(), getInputClipRect().centerY());
                    getMatrix().preScale(1 - t * 1.0f, 1 - t * 1.0f, getInputClipRect().centerX(), getInputClipRect().centerY());
                } else if (mode == 1) {
                    MatrixUtils.setIdentity(getMvpMatrix());
                    float[] out = new float[2];
                    MatrixUtils.mapPoint(getTransformValues(), new float[]{0, 0}, out);
                    MatrixUtils.translate(getMvpMatrix(), -out[0], -out[1], 0);
                    MatrixUtils.rotate(getMvpMatrix(), turns * 360 * t, 0, 0, 1f);
                    MatrixUtils.translate(getMvpMatrix(), out[0], out[1], 0);
                    MatrixUtils.scale(getMvpMatrix(), 1 - t * 1.0f, 1 - t * 1.0f, 0f);
                }
                break;
        }
    }

    @Override
    public void applyProgress(float progress) {
        super.applyProgress(progress);
        // One full turn per progress cycle, with no easing or scaling; 204 and 205 differ only in
        // direction.
        switch (itemInfo.animationLoopType) {
            case 204:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preRotate(progress * 360, getInputClipRect().centerX(), getInputClipRect().centerY());
                } else if (mode == 1) {
                    MatrixUtils.setIdentity(getMvpMatrix());
                    float[] out = new float[2];
                    // The pivot is found the same way as in applyEnter.
                    MatrixUtils.mapPoint(getTransformValues(), new float[]{0, 0}, out);
                    MatrixUtils.translate(getMvpMatrix(), -out[0], -out[1], 0);
                    MatrixUtils.rotate(getMvpMatrix(), -(progress * 360), 0, 0, 1f);
                    MatrixUtils.translate(getMvpMatrix(), out[0], out[1], 0);
                }
                break;
            // Mirror of 204, turning the other way.
            case 205:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preRotate(progress * -360, getInputClipRect().centerX(), getInputClipRect().centerY());
                } else if (mode == 1) {
                    MatrixUtils.setIdentity(getMvpMatrix());
                    float[] out = new float[2];
                    MatrixUtils.mapPoint(getTransformValues(), new float[]{0, 0}, out);
                    MatrixUtils.translate(getMvpMatrix(), -out[0], -out[1], 0);
                    // The MVP sign is again opposite to mode 0's.
                    MatrixUtils.rotate(getMvpMatrix(), progress * 360, 0, 0, 1f);
                    MatrixUtils.translate(getMvpMatrix(), out[0], out[1], 0);
                }
                break;
        }
    }

    @Override
    public void applyExit(float progress) {
        super.applyExit(progress);
        // Rotation matches applyEnter, but the scale 1 − (1 − t) equals t, so the item grows from
        // 0 to full size; t = 0.25 gives 180 degrees at scale 0.25.
        final float t = Easing.easeRotate(progress);
        switch (itemInfo.animationInType) {
            case 108:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preRotate(t * 360 * turns, getInputClipRect().centerX(), getInputClipRect().centerY());
                    getMatrix().preScale(1 - (1 - t) * 1.0f, 1 - (1 - t) * 1.0f, getInputClipRect().centerX(), getInputClipRect().centerY());
                } else if (mode == 1) {
                    MatrixUtils.setIdentity(getMvpMatrix());
                    float[] out = new float[2];
                    MatrixUtils.mapPoint(getTransformValues(), new float[]{0, 0}, out);
                    MatrixUtils.translate(getMvpMatrix(), -out[0], -out[1], 0);
                    MatrixUtils.rotate(getMvpMatrix(), -(turns * 360 * t), 0, 0, 1f);
                    MatrixUtils.translate(getMvpMatrix(), out[0], out[1], 0);
                    // A Z scale of 0 flattens depth, as in applyEnter.
                    MatrixUtils.scale(getMvpMatrix(), 1 - (1 - t) * 1.0f, 1 - (1 - t) * 1.0f, 0f);
                }
                break;
            // Mirror of 108 with the rotation signs flipped.
            case 109:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preRotate(t * -360 * turns, getInputClipRect().centerX(), getInputClipRect().centerY());
                    getMatrix().preScale(1 - (1 - t) * 1.0f, 1 - (1 - t) * 1.0f, getInputClipRect().centerX(), getInputClipRect().centerY());
                } else if (mode == 1) {
                    MatrixUtils.setIdentity(getMvpMatrix());
                    float[] out = new float[2];
                    MatrixUtils.mapPoint(getTransformValues(), new float[]{0, 0}, out);
                    MatrixUtils.translate(getMvpMatrix(), -out[0], -out[1], 0);
                    MatrixUtils.rotate(getMvpMatrix(), turns * 360 * t, 0, 0, 1f);
                    MatrixUtils.translate(getMvpMatrix(), out[0], out[1], 0);
                    MatrixUtils.scale(getMvpMatrix(), 1 - (1 - t) * 1.0f, 1 - (1 - t) * 1.0f, 0f);
                }
                break;
        }
    }
}
