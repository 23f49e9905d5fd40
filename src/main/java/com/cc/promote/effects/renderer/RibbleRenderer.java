package com.cc.promote.effects.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one frame of a ribble effect inside bounds; fraction runs from 0 to 1 over one cycle.
 */
public abstract class RibbleRenderer {
    public abstract void draw(Canvas canvas, Rect bounds, Paint paint, float fraction);
}
