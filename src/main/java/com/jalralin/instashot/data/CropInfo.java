package com.jalralin.instashot.data;

import android.graphics.RectF;

/**
 * A clip's crop as fractions of the frame (0 to 1 on each side) and the crop's ratio. The
 * default covers the whole frame. Stored with Gson, so the fields are plain values.
 */
public class CropInfo implements Cloneable {
    public float left = 0f;
    public float top = 0f;
    public float right = 1f;
    public float bottom = 1f;
    /**
     * Width over height of the chosen crop ratio; -1 when none was chosen.
     */
    public float cropRatio = -1f;

    /**
     * The crop in pixels of a frame of the given size.
     */
    public RectF getCropRect(int width, int height) {
        return new RectF(left * width, top * height, right * width, bottom * height);
    }

    public boolean isCropped() {
        return left != 0f || top != 0f || right != 1f || bottom != 1f;
    }

    public float getCropRatio() {
        return cropRatio;
    }

    /**
     * Width over height of the cropped part of a frame of the given size. For example a
     * 1920x1080 frame cropped to its left half gives 960 / 1080 = 0.89.
     */
    public float calcRatio(int width, int height) {
        return (width * (right - left)) / (height * (bottom - top));
    }

    @Override
    public CropInfo clone() throws CloneNotSupportedException {
        return (CropInfo) super.clone();
    }
}
