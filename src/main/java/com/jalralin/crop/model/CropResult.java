/*
 * Holds a crop's output bitmap, which may be null, together with the width and height given with
 * it.
 */
package com.jalralin.crop.model;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public class CropResult {

    private Bitmap bitmap;

    private int width;
    private int height;

    /**
     * The width and height are stored as passed and are not checked against the bitmap.
     */
    public CropResult(@Nullable Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
