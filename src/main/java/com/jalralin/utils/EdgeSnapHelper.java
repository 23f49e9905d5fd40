/*
 * Turns one drag step into the movement to apply, snapping a dragged rectangle to the horizontal
 * and vertical center lines and to the four edges of a bounding area. calculateSnap is called once
 * per move with the step (viewX, viewY). It updates the snap flags and the shared accumulators,
 * then returns either the raw step or a snap correction for each axis. Once an axis snaps, it
 * stays held until the movement summed since the snap exceeds a release distance. Call reset when
 * a new drag begins.
 */
package com.jalralin.utils;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class EdgeSnapHelper {

    private int centerThreshold;       // 中间线吸附触发距离
    private int releaseDistance;     // 需要累计移动的最小释放距离
    /**
     * Distance from an edge, in the same units as rect, within which that edge snaps.
     */
    private int edgeThreshold;
    /**
     * Summed movement after an edge snap that is needed before that axis moves freely again.
     */
    private int edgeReleaseDistance;

    private boolean snappedCenterY = false;       // 中间线吸附状态
    private boolean snappedCenterX = false;       // 中间线吸附状态
    private boolean snappedTopEdge = false;     // 顶边吸附状态
    private boolean snappedBottomEdge = false;  // 底边吸附状态
    private boolean snappedLeftEdge = false;    // 左边吸附状态
    private boolean snappedRightEdge = false;   // 右边吸附状态

    /**
     * Center-line permission for each axis. isHorizontalFree and isVerticalFree report only these
     * flags, not the edge flags.
     */
    private boolean allowX = true;
    private boolean allowY = true;
    private boolean edgeAllowY = true; // 用于记录 Y 轴方向是否允许移动
    private boolean edgeAllowX = true; // 用于记录 X 轴方向是否允许移动

    /**
     * The center and edge logic share these. Every snap resets them, and every call while snapped
     * adds the step, so with both a center and an edge snapped on one axis the step is added twice
     * in a call.
     */
    private float accumulatedX = 0; // 用于累计的 X 轴方向的移动距离
    private float accumulatedY = 0; // 用于累计的 Y 轴方向的移动距离


    public EdgeSnapHelper(int centerThreshold, int releaseDistance, int edgeThreshold, int edgeReleaseDistance) {
        this.centerThreshold = centerThreshold;
        this.releaseDistance = releaseDistance;
        this.edgeThreshold = edgeThreshold;
        this.edgeReleaseDistance = edgeReleaseDistance;
        reset();
    }

    public boolean isHorizontalFree() {
        return this.allowX;
    }

    public boolean isVerticalFree() {
        return this.allowY;
    }

    public void reset() {
        this.allowX = true;
        this.allowY = true;
        this.edgeAllowX = true;
        this.edgeAllowY = true;
        // The center flags start as true, so the first calls after reset cannot snap to a center
        // line. They only clear the flag once the predicted offset exceeds centerThreshold.
        this.snappedCenterY = true;
        this.snappedCenterX = true;
        this.snappedTopEdge = false;
        this.snappedBottomEdge = false;
        this.snappedLeftEdge = false;
        this.snappedRightEdge = false;

        this.accumulatedX = 0;
        this.accumulatedY = 0;
    }

    /**
     * centerX + viewX is treated as the offset from the center line after this step, and a center
     * snap returns -centerX for that axis. rect is compared against the size of bound for edge
     * snaps, and an axis that is held returns 0.
     */
    public PointF calculateSnap(float viewX, float viewY, float centerX, float centerY, RectF rect, Rect bound) {
        PointF delta = new PointF(0, 0);

        if (!this.snappedCenterX) {
            // Example: threshold 10, centerX -6 and viewX 2 give |-4| < 10, so delta.x becomes 6
            // and the X axis is held.
            if (Math.abs(centerX + viewX) < this.centerThreshold) {
                delta.x = -centerX;
                this.snappedCenterX = true;
                this.accumulatedX = 0;
                this.allowX = false;
            } else {
                this.allowX = true;
            }
        } else {
            // While held, steps are summed. allowX turns true only once |accumulatedX| exceeds
            // releaseDistance, or on a later call after the snapped flag clears.
            this.accumulatedX += viewX;

            if (Math.abs(centerX + viewX) > this.centerThreshold) {
                this.snappedCenterX = false;
            }

            if (Math.abs(this.accumulatedX) > this.releaseDistance) {
                this.allowX = true;
            }
        }

        if (!this.snappedCenterY) {
            if (Math.abs(centerY + viewY) < this.centerThreshold) {
                delta.y = -centerY;
                this.snappedCenterY = true;
                this.accumulatedY = 0;
                this.allowY = false;
            } else {
                this.allowY = true;
            }
        } else {
            this.accumulatedY += viewY;

            if (Math.abs(centerY + viewY) > this.centerThreshold) {
                this.snappedCenterY = false;
            }

            if (Math.abs(this.accumulatedY) > this.releaseDistance) {
                this.allowY = true;
            }
        }

        // 左边缘吸附
        float leftDelta = -(rect.left + viewX);
        // The left check is skipped while the right edge is snapped, and the right check below is
        // skipped while the left one is, so only one horizontal edge holds the axis. The left
        // block runs first, so a left snap in this call also blocks the right one.
        if (!snappedLeftEdge) {
            if (!snappedRightEdge) {
                // Example: edgeThreshold 20, rect.left 10 and viewX -5 give leftDelta -5, so
                // delta.x becomes -5, overwriting any center correction set above.
                if (Math.abs(leftDelta) < this.edgeThreshold) {
                    delta.x = leftDelta;
                    snappedLeftEdge = true;
                    accumulatedX = 0;
                    edgeAllowX = false;
                } else {
                    edgeAllowX = true;
                }
            }
        } else {
            accumulatedX += viewX;
            if (Math.abs(leftDelta) > this.edgeThreshold) {  // 往右滑动
                snappedLeftEdge = false;
            }

            if (Math.abs(accumulatedX) > this.edgeReleaseDistance) {
                edgeAllowX = true;
            }
        }

        // 右边缘吸附
        float rightDelta = bound.width() - (rect.right - viewX);
        if (!snappedRightEdge) {
            if (!snappedLeftEdge) {
                if (Math.abs(rightDelta) < this.edgeThreshold) {
                    // rightDelta is computed with the step subtracted from rect.right, and 1 is
                    // added to it as the correction. The top snap subtracts 1 and the bottom snap
                    // adds 1 in the same way.
                    delta.x = rightDelta + 1;
                    snappedRightEdge = true;
                    accumulatedX = 0;
                    edgeAllowX = false;
                } else {
                    edgeAllowX = true;
                }
            }
        } else {
            accumulatedX += viewX;
            if (Math.abs(rightDelta) > this.edgeThreshold) {  // 往左滑动
                snappedRightEdge = false;
            }

            if (Math.abs(accumulatedX) > this.edgeReleaseDistance) {
                edgeAllowX = true;
            }
        }

        // 顶边缘吸附
        float topDelta = -(rect.top + viewY);
        if (!snappedTopEdge) {
            if (!snappedBottomEdge) {
                if (Math.abs(topDelta) < this.edgeThreshold) {
                    delta.y = topDelta - 1;
                    snappedTopEdge = true;
                    accumulatedY = 0;
                    edgeAllowY = false;
                } else {
                    edgeAllowY = true;
                }
            }
        } else {
            accumulatedY += viewY;

            if (Math.abs(topDelta) > this.edgeThreshold) {  // 往下滑动
                snappedTopEdge = false;
            }

            if (Math.abs(accumulatedY) > this.edgeReleaseDistance) {
                edgeAllowY = true;
            }
        }

        // 底边缘吸附
        float bottomDelta = bound.height() - (rect.bottom - viewY);
        if (!snappedBottomEdge) {
            if (!snappedTopEdge) {
                if (Math.abs(bottomDelta) < this.edgeThreshold) {
                    delta.y = bottomDelta + 1;
                    snappedBottomEdge = true;
                    accumulatedY = 0;
                    edgeAllowY = false; // 吸附后禁止移动
                } else {
                    edgeAllowY = true;
                }
            }
        } else {
            accumulatedY += viewY;

            if (Math.abs(bottomDelta) > this.edgeThreshold) {  // 往上滑动
                snappedBottomEdge = false;
            }

            if (Math.abs(accumulatedY) > this.edgeReleaseDistance) {
                edgeAllowY = true;
            }
        }

        // The raw step is used on an axis only when both the center and the edge permissions hold.
        // Otherwise the axis returns the latest snap correction, or 0 if no snap happened this
        // call.
        if (allowX && edgeAllowX) {
            delta.x = viewX;
        }
        if (allowY && edgeAllowY) {
            delta.y = viewY;
        }
        return delta;
    }

}
