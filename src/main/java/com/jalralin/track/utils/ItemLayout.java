package com.jalralin.track.utils;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ItemLayout {
    public int index;
    public RectF iconRect;
    public RectF transitionRect;
    public Drawable icon;
    public RectF iconOuterRect;

    /**
     * Only iconOuterRect counts for hits, and a null iconOuterRect never hits.
     */
    public boolean contains(float x, float y) {
        return iconOuterRect != null && iconOuterRect.contains(x, y);
    }
}
