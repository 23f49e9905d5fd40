package com.jalralin.track.utils;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ItemLayout {
    public int index;
    public RectF bounds;
    public RectF contentBounds;
    public Drawable icon;
    public RectF hitRect;

    /**
     * Only hitRect counts for hits, and a null hitRect never hits.
     */
    public boolean hitTest(float x, float y) {
        return hitRect != null && hitRect.contains(x, y);
    }
}
