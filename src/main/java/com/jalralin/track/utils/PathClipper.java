/*
 * Clips a canvas to one of the two triangles cut by the diagonal from the bounds' bottom-left
 * corner to its top-right corner: clipUpperLeft keeps the top-left half and clipLowerRight keeps
 * the bottom-right half. The caller's Path is reset and overwritten, and the clip stays on the
 * canvas until a restore.
 */
package com.jalralin.track.utils;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

public class PathClipper {

    public void clipUpperLeft(Canvas canvas, RectF bounds, Path clipPath) {
        clipPath.reset();;
        clipPath.moveTo(bounds.left, bounds.bottom);
        clipPath.lineTo(bounds.right, bounds.top);
        clipPath.lineTo(bounds.left, bounds.top);
        clipPath.lineTo(bounds.left, bounds.bottom);
        clipPath.close();
        canvas.clipPath(clipPath);
    }

    public void clipLowerRight(Canvas canvas, RectF bounds, Path clipPath) {
        clipPath.reset();
        clipPath.moveTo(bounds.left, bounds.bottom);
        clipPath.lineTo(bounds.right, bounds.top);
        clipPath.lineTo(bounds.right, bounds.bottom);
        clipPath.lineTo(bounds.left, bounds.bottom);
        clipPath.close();
        canvas.clipPath(clipPath);
    }
}
