package com.jalralin.graphicproc.graphicsitems;

import com.jalralin.baseutils.utils.GeometryUtils;

/**
 * Geometry of an item's point array: four corners as x,y pairs (top-left, top-right,
 * bottom-right, bottom-left) in slots 0 to 7, the centre in slots 8 and 9.
 */
public final class GraphicMathUtils {

    private GraphicMathUtils() {
    }

    /**
     * Display width over original width, measured along the top edge (corner 0 to corner 1).
     */
    public static float computeScaleX(float[] originalPoints, float[] displayPoints) {
        float original = GeometryUtils.distance(originalPoints[0], originalPoints[1], originalPoints[2], originalPoints[3]);
        float display = GeometryUtils.distance(displayPoints[0], displayPoints[1], displayPoints[2], displayPoints[3]);
        return original == 0 ? 1.0f : display / original;
    }

    /**
     * Display height over original height, measured along the right edge (corner 1 to corner 2).
     */
    public static float computeScaleY(float[] originalPoints, float[] displayPoints) {
        float original = GeometryUtils.distance(originalPoints[2], originalPoints[3], originalPoints[4], originalPoints[5]);
        float display = GeometryUtils.distance(displayPoints[2], displayPoints[3], displayPoints[4], displayPoints[5]);
        return original == 0 ? 1.0f : display / original;
    }

    /**
     * Whether (x, y) lies inside the quadrilateral of the four corners (edges included). The
     * corners may be in either winding order; the point must be on the same side of every edge.
     */
    public static boolean isPointInside(float[] points, float x, float y) {
        boolean hasPositive = false;
        boolean hasNegative = false;
        for (int i = 0; i < 4; i++) {
            float x1 = points[i * 2];
            float y1 = points[i * 2 + 1];
            float x2 = points[((i + 1) % 4) * 2];
            float y2 = points[((i + 1) % 4) * 2 + 1];
            float cross = (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1);
            if (cross > 0) {
                hasPositive = true;
            } else if (cross < 0) {
                hasNegative = true;
            }
        }
        return !(hasPositive && hasNegative);
    }
}
