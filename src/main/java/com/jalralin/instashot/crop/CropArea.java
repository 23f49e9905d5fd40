package com.jalralin.instashot.crop;

import android.graphics.RectF;

/**
 * The crop rectangle being edited, as fractions (0 to 1) of the frame, and the ratio it keeps
 * (width over height of the frame's pixels; -1 for free).
 */
public class CropArea {
    public final RectF rect = new RectF(0f, 0f, 1f, 1f);
    public float ratio = -1f;
}
