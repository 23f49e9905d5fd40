package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.BitmapUtils;

/**
 * Paths and rectangles of a grid cell (a GridImageItem's PolygonMask) in layout coordinates.
 * width and height are the base size the mask's percentage points are scaled to; padding insets
 * the cell.
 */
final class GridPathHelper {

    private GridPathHelper() {
    }

    /** The cell's own outline, used to clip the cell's bitmap on screen. */
    static Path createClipPath(GridImageItem item) {
        return new Path(item.getMaskShape().getPath());
    }

    /**
     * The area the item's decoded bitmap covers under the given bitmap-to-canvas matrix. Saving
     * clips to it so the CLAMP shader does not smear edge pixels beyond the image.
     */
    static Path createScaledClipPath(GridImageItem item, Matrix matrix) {
        Path path = new Path();
        if (BitmapUtils.isValid(item.decodedBitmap)) {
            path.addRect(0, 0, item.decodedBitmap.getWidth(), item.decodedBitmap.getHeight(), Path.Direction.CW);
            path.transform(matrix);
        }
        return path;
    }

    /**
     * The cell outline inset by padding plus half the stroke, so a stroke of borderWidth stays
     * inside the cell. Null when the mask has no bounds.
     */
    static Path createBorderPath(PolygonMask mask, int width, int height, int borderWidth, int padding) {
        RectF rect = getBorderRect(mask, width, height, padding);
        if (rect == null) {
            return null;
        }
        float inset = borderWidth / 2.0f;
        rect.inset(inset, inset);
        Path path = new Path();
        path.addRect(rect, Path.Direction.CW);
        return path;
    }

    /** The cell bounds inset by padding, or null when there is no mask. */
    static RectF getBorderRect(PolygonMask mask, int width, int height, int padding) {
        if (mask == null || mask.getShapeBounds() == null) {
            return null;
        }
        RectF rect = new RectF(mask.getShapeBounds());
        rect.inset(padding, padding);
        return rect;
    }

    static boolean containsPoint(PolygonMask mask, int width, int height, int padding, float x, float y) {
        RectF rect = getBorderRect(mask, width, height, padding);
        return rect != null && rect.contains(x, y) && mask.containsPoint(new PointF(x, y));
    }
}
