/*
 * Builds a Matrix for a given scale type from a view size and an image size. Every matrix is a
 * scale about a pivot point in the view, such as a corner, an edge midpoint or the centre. The
 * scale factors act on content already stretched to fill the view, so FIT_XY is the identity. Fit
 * modes shrink one axis to keep the aspect ratio inside the view, crop modes enlarge one axis
 * until the content covers the view, and original-scale modes restore the image's own pixel size.
 */
package com.jalralin.instashot.widget;

import android.graphics.Matrix;

import com.jalralin.baseutils.geometry.ImageSize;

public class ScaleTypeMatrix {
    private ImageSize viewSize;
    private ImageSize imageSize;

    public ScaleTypeMatrix(ImageSize viewSize, ImageSize imageSize) {
        this.viewSize = viewSize;
        this.imageSize = imageSize;
    }

    /**
     * If the image is no larger than the view on both axes, it is shown at its own size at the top
     * left; otherwise it is fitted against the top left.
     */
    private Matrix startInsideMatrix() {
        Matrix matrix;
        if (imageSize.getWidth() <= viewSize.getWidth() && imageSize.getHeight() <= viewSize.getHeight()) {
            matrix = originalScaleAtPivot(PivotPoint.LEFT_TOP);
        } else {
            matrix = leftTopMatrix();
        }
        return matrix;
    }

    /**
     * Same choice as startInsideMatrix, but anchored at the view's centre.
     */
    private Matrix centerInsideMatrix() {
        Matrix matrix;
        if (imageSize.getWidth() <= viewSize.getWidth() && imageSize.getHeight() <= viewSize.getHeight()) {
            matrix = originalScaleAtPivot(PivotPoint.CENTER);
        } else {
            matrix = centerMatrix();
        }
        return matrix;
    }

    /**
     * Same choice again, anchored at the bottom-right corner.
     */
    private Matrix endInsideMatrix() {
        Matrix matrix;
        if (imageSize.getWidth() <= viewSize.getWidth() && imageSize.getHeight() <= viewSize.getHeight()) {
            matrix = originalScaleAtPivot(PivotPoint.RIGHT_BOTTOM);
        } else {
            matrix = rightBottomMatrix();
        }
        return matrix;
    }

    /**
     * For a 200x100 view and a 100x100 image, scaleX is 2 and scaleY is 1; the smaller scale, 1,
     * gives factors of 0.5 and 1, so the stretched 200x100 content becomes 100x100.
     */
    private Matrix fitMatrix(PivotPoint pivot) {
        float scaleX = (float) viewSize.getWidth() / imageSize.getWidth();
        float scaleY = (float) viewSize.getHeight() / imageSize.getHeight();
        float scale = Math.min(scaleX, scaleY);
        return scaleMatrixAtPivot(scale / scaleX, scale / scaleY, pivot);
    }

    /**
     * Takes the larger scale instead: for a 200x100 view and a 100x100 image, the factors are 1
     * and 2, giving 200x200 content that overflows the view vertically around the pivot.
     */
    private Matrix cropMatrixAtPivot(PivotPoint pivot) {
        float scaleX = (float) viewSize.getWidth() / imageSize.getWidth();
        float scaleY = (float) viewSize.getHeight() / imageSize.getHeight();
        float scale = Math.max(scaleX, scaleY);
        return scaleMatrixAtPivot(scale / scaleX, scale / scaleY, pivot);
    }

    /**
     * Undoes the stretch: for a 200x100 view and a 100x50 image, the factors are 0.5 and 0.5,
     * leaving the image at its own 100x50 pixels against the pivot.
     */
    private Matrix originalScaleAtPivot(PivotPoint pivot) {
        return scaleMatrixAtPivot((float) imageSize.getWidth() / viewSize.getWidth(), (float) imageSize.getHeight() / viewSize.getHeight(),
                pivot);
    }

    /**
     * Produces the same matrix as originalScaleAtPivot with the top-left pivot.
     */
    private Matrix noneMatrix() {
        return scaleMatrixAtPivot((float) imageSize.getWidth() / viewSize.getWidth(), (float) imageSize.getHeight() / viewSize.getHeight(),
                PivotPoint.LEFT_TOP);
    }

    private Matrix leftTopMatrix() {
        return fitMatrix(PivotPoint.LEFT_TOP);
    }

    private Matrix centerMatrix() {
        return fitMatrix(PivotPoint.CENTER);
    }

    private Matrix rightBottomMatrix() {
        return fitMatrix(PivotPoint.RIGHT_BOTTOM);
    }

    /**
     * Unit factors give the identity, leaving the content stretched to the view on both axes.
     */
    private Matrix fillXYMatrix() {
        float scaleX = 1;
        float scaleY = 1;
        return scaleMatrixAtPivot(scaleX, scaleY, PivotPoint.LEFT_TOP);
    }

    /**
     * Returns null for any scale type the switch does not handle.
     */
    public Matrix createMatrix(ScaleType scaleType) {
        switch (scaleType) {
            case NONE:
                return noneMatrix();
            case FIT_XY:
                return fillXYMatrix();
            case FIT_CENTER:
                return centerMatrix();
            case FIT_START:
                return leftTopMatrix();
            case FIT_END:
                return rightBottomMatrix();
            case LEFT_TOP:
                return originalScaleAtPivot(PivotPoint.LEFT_TOP);
            case LEFT_CENTER:
                return originalScaleAtPivot(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM:
                return originalScaleAtPivot(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP:
                return originalScaleAtPivot(PivotPoint.CENTER_TOP);
            case CENTER:
                return originalScaleAtPivot(PivotPoint.CENTER);
            case CENTER_BOTTOM:
                return originalScaleAtPivot(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP:
                return originalScaleAtPivot(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER:
                return originalScaleAtPivot(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM:
                return originalScaleAtPivot(PivotPoint.RIGHT_BOTTOM);
            case LEFT_TOP_CROP:
                return cropMatrixAtPivot(PivotPoint.LEFT_TOP);
            case LEFT_CENTER_CROP:
                return cropMatrixAtPivot(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM_CROP:
                return cropMatrixAtPivot(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP_CROP:
                return cropMatrixAtPivot(PivotPoint.CENTER_TOP);
            case CENTER_CROP:
                return cropMatrixAtPivot(PivotPoint.CENTER);
            case CENTER_BOTTOM_CROP:
                return cropMatrixAtPivot(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP_CROP:
                return cropMatrixAtPivot(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER_CROP:
                return cropMatrixAtPivot(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM_CROP:
                return cropMatrixAtPivot(PivotPoint.RIGHT_BOTTOM);
            case START_INSIDE:
                return startInsideMatrix();
            case CENTER_INSIDE:
                return centerInsideMatrix();
            case END_INSIDE:
                return endInsideMatrix();
        }
        return null;
    }

    private Matrix scaleMatrix(float scaleX, float scaleY, float px, float py) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, px, py);
        return matrix;
    }

    /**
     * Pivots are in view pixels, and the chosen point stays fixed while the content scales around
     * it. Any pivot not listed throws IllegalArgumentException.
     */
    private Matrix scaleMatrixAtPivot(float scaleX, float scaleY, PivotPoint pivot) {
        switch (pivot) {
            case LEFT_TOP:
                return scaleMatrix(scaleX, scaleY, 0, 0);
            case LEFT_CENTER:
                return scaleMatrix(scaleX, scaleY, 0, (float) viewSize.getHeight() / 2);
            case LEFT_BOTTOM:
                return scaleMatrix(scaleX, scaleY, 0, viewSize.getHeight());
            case CENTER_TOP:
                return scaleMatrix(scaleX, scaleY, (float) viewSize.getWidth() / 2, 0);
            case CENTER:
                return scaleMatrix(scaleX, scaleY, (float) viewSize.getWidth() / 2, (float) viewSize.getHeight() / 2);
            case CENTER_BOTTOM:
                return scaleMatrix(scaleX, scaleY, (float) viewSize.getWidth() / 2, viewSize.getHeight());
            case RIGHT_TOP:
                return scaleMatrix(scaleX, scaleY, viewSize.getWidth(), 0);
            case RIGHT_CENTER:
                return scaleMatrix(scaleX, scaleY, viewSize.getWidth(), (float) viewSize.getHeight() / 2);
            case RIGHT_BOTTOM:
                return scaleMatrix(scaleX, scaleY, viewSize.getWidth(), viewSize.getHeight());
        }
        throw new IllegalArgumentException("Illegal PivotPoint");
    }
}
