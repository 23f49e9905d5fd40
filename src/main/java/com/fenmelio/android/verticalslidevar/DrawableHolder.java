/*
 * Keeps a drawable together with its placement rectangle. The drawable is sized at the origin
 * while the RectF records where it sits, and drawCentered shifts the canvas to that spot before
 * drawing.
 */
package com.fenmelio.android.verticalslidevar;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class DrawableHolder {
    private static final RectF EMPTY_BOUNDS = new RectF();

    private Drawable drawable;
    private RectF bounds;

    public DrawableHolder(Drawable drawable) {
        // Starts on the shared empty rectangle, so getCenterX reads 0 until bounds are set;
        // getOrCreateBounds swaps in a private rectangle before anything writes to it.
        this.bounds = EMPTY_BOUNDS;
        this.drawable = drawable;
    }

    public void setDrawableState(@NonNull int[] state) {
        this.drawable.setState(state);
    }

    public float getCenterX() {
        return this.bounds.centerX();
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    public boolean isStateful() {
        return this.drawable.isStateful();
    }

    public final RectF getOrCreateBounds() {
        if (this.bounds == EMPTY_BOUNDS) {
            this.bounds = new RectF();
        }
        return this.bounds;
    }

    public void setBounds(float x1, float y1, float x2, float y2) {
        RectF bounds = getOrCreateBounds();
        if (bounds.left != x1 || bounds.top != y1 || bounds.right != x2 || bounds.bottom != y2) {
            if (!bounds.isEmpty()) {
                // Invalidate before changing bounds
                this.drawable.invalidateSelf();
            }
            // Only the size reaches the drawable, truncated to whole pixels; for example, a width
            // of 10.7 becomes 10.
            this.drawable.setBounds(0, 0, (int) (x2-x1), (int) (y2-y1));
            this.bounds.set(x1, y1, x2, y2);
        }
    }

    public void drawCentered(Canvas canvas) {
        canvas.save();
        canvas.translate(
                this.bounds.centerX() - this.bounds.width()/2f,
                this.bounds.centerY() - this.bounds.height()/2f);
        this.drawable.draw(canvas);
        canvas.restore();
    }
}
