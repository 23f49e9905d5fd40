/*
 * Static helpers for a grid image item's polygon mask. They test whether an edge of the mask
 * bounds falls inside a fixed band of coordinates. They locate the mask segment sitting at the
 * middle of each side of the shape bounds. They also map a touch point through an inverse scale
 * around the view centre. Each helper returns false or null when the item is not a grid image item
 * or lacks mask data, so callers must check for null.
 */
package com.jalralin.adjust;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.baseutils.geometry.TransformInfo;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.graphicproc.graphicsitems.PolygonMask;

import java.util.List;

class GridSnapUtil {

    /**
     * 根据当前点击的点，映射一个新的点。
     */
    static float[] mapScaledPoint(float width, float height, float mStepScale, float currentX, float currentY) {
        // Scales the point by 1/mStepScale about (width/2, height/2). For width 200, height 100,
        // step 2 and point (150, 50), the centre is (100, 50) and the result is (125, 50).
        Matrix matrix = new Matrix();
        float scaleVal = 1.0f / mStepScale;
        matrix.postScale(scaleVal , scaleVal, width / 2, height / 2);
        float[] src = new float[2];
        src[0] = currentX;
        src[1] = currentY;
        float[] dst = new float[2];
        matrix.mapPoints(dst, src);
        return dst;
    }

    /**
     * 获取左侧的边的位置是否和下一个图片的边贴近
     */
    static boolean isLeftEdgeNear(BaseItem adjustItem) {
        RectF rectF = getGridContentRect(adjustItem);
        if (rectF == null)  {
            return false;
        }
        // An edge counts as near only when its rounded value lies strictly between 0 and 100. A
        // value of 99.6 rounds to 100 and 0.4 rounds to 0, so both give false.
        int left = Math.round(rectF.left);
        return left > 0 && left < 100;
    }

    /**
     * 获取右侧的边的位置是否和下一个图片的边贴近
     */
    static boolean isRightEdgeNear(BaseItem adjustItem) {
        RectF rectF = getGridContentRect(adjustItem);
        if (rectF == null)  {
            return false;
        }
        int right = Math.round(rectF.right);
        // This uses the same open 0..100 band on the right coordinate itself, not on its distance
        // from the far side. A right edge at 1080 therefore gives false.
        return right > 0 && right < 100;
    }

    /**
     * 获取上侧的边的位置是否和下一个图片的边贴近
     */
    static boolean isTopEdgeNear(BaseItem adjustItem) {
        RectF rectF = getGridContentRect(adjustItem);
        if (rectF == null)  {
            return false;
        }

        int top = Math.round(rectF.top);
        // Same band as the left and right tests, applied to the rounded top coordinate.
        return top > 0 && top < 100;
    }

    /**
     * Reads getShapeBounds, while the edge tests read getBounds, so the side probes and the band
     * tests measure different mask rectangles.
     */
    private static RectF getGridBounds(BaseItem adjustItem) {
        if (!ItemTypeUtils.isGridImageItem(adjustItem)) {
            return null;
        }
        PolygonMask mask = ((GridImageItem) adjustItem).getMaskShape();
        return mask.getShapeBounds();
    }

    private static List<TransformInfo> getGridCells(BaseItem adjustItem) {
        if (!ItemTypeUtils.isGridImageItem(adjustItem)) {
            return null;
        }
        PolygonMask mask = ((GridImageItem) adjustItem).getMaskShape();
        if (mask == null) {
            return null;
        }
        List<TransformInfo> cellInfoList = mask.getSegments();
        // An empty segment list is turned into null, so callers have only one case to check.
        if (cellInfoList == null || cellInfoList.size() <= 0) {
            return null;
        }

        return cellInfoList;
    }

    /**
     * Probes the midpoint of the right side of the shape bounds and returns the segment found
     * there, or null.
     */
    static TransformInfo findRightCenterCell(BaseItem adjustItem) {
        RectF rectF = getGridBounds(adjustItem);
        if (rectF == null)  {
            return null;
        }
        float centerY = rectF.centerY();
        float right = rectF.right;
        return findCellAt(adjustItem, right, centerY);
    }

    /**
     * Probes the midpoint of the bottom side of the shape bounds.
     */
    static TransformInfo findBottomCenterCell(BaseItem adjustItem) {
        RectF rectF = getGridBounds(adjustItem);
        if (rectF == null)  {
            return null;
        }
        float centerX = rectF.centerX();
        float bottom = rectF.bottom;
        return findCellAt(adjustItem, centerX, bottom);
    }

    private static RectF getGridContentRect(BaseItem adjustItem) {
        if (!ItemTypeUtils.isGridImageItem(adjustItem)) {
            return null;
        }
        PolygonMask mask = ((GridImageItem) adjustItem).getMaskShape();
        if (mask == null) {
            return null;
        }
        RectF rect = mask.getBounds();
        return rect;
    }

    /**
     * Returns the first segment, in list order, whose centre lies within the tolerance box around
     * (x, y). When segments overlap, list order decides the result.
     */
    private static TransformInfo findCellAt(BaseItem adjustItem, float x, float y) {
        List<TransformInfo> gridCells = getGridCells(adjustItem);
        if (gridCells != null && gridCells.size() > 0) {
            for (int i = 0; i < gridCells.size(); i++) {
                TransformInfo cellInfo = gridCells.get(i);

                float centerX = cellInfo.getCenter().x;
                float centerY = cellInfo.getCenter().y;
                // The default tolerance is 1 px per axis. A segment whose slope is non-zero, not
                // NaN, and neither horizontal nor vertical widens it to half its width and height
                // plus 1. For such a segment centred at (50, 50) with width 40 and height 20, the
                // box is 21 × 11, so (70, 55) matches.
                float offsetX = 1.0f;
                float offsetY = 1.0f;
                boolean isRoundRect = (cellInfo.getSlope() != 0 &&
                        !cellInfo.isHorizontal() &&
                        (!Float.isNaN(cellInfo.getSlope())) &&
                        !cellInfo.isVertical());
                if (isRoundRect) {
                    offsetX = cellInfo.getWidth() / 2.0f;
                    offsetY = cellInfo.getHeight() / 2.0f;
                    offsetX += 1;
                    offsetY += 1;
                }
                if (Math.abs(x - centerX) <= offsetX && Math.abs(y - centerY) <= offsetY) {
                    return cellInfo;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Probes the midpoint of the left side of the shape bounds.
     */
    static TransformInfo findLeftCenterCell(BaseItem adjustItem) {
        RectF rectF = getGridBounds(adjustItem);
        if (rectF == null)  {
            return null;
        }
        float centerY = rectF.centerY();
        float left = rectF.left;
        return findCellAt(adjustItem, left, centerY);
    }

    //找到顶部的所在cell
    static TransformInfo findTopCenterCell(BaseItem adjustItem) {
        // Probes the midpoint of the top side of the shape bounds.
        RectF rectF = getGridBounds(adjustItem);
        if (rectF == null)  {
            return null;
        }
        float centerX = rectF.centerX();
        float top = rectF.top;
        return findCellAt(adjustItem, centerX, top);
    }

    //获取底部的边的位置是否和下一个图片的边贴近
    static boolean isBottomEdgeNear(BaseItem adjustItem) {
        RectF rectF = getGridContentRect(adjustItem);
        if (rectF == null)  {
            return false;
        }
        int bottom = Math.round(rectF.bottom);
        // Same open 0..100 band as the other edge tests, applied to the rounded bottom coordinate.
        return (bottom > 0 && bottom < 100);
    }
}
