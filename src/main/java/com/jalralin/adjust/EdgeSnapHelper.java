/*
 * Turns a requested drag offset into the offset actually applied. It clamps the pivot to the
 * container and makes the content stick to the container's center lines and, when the edge-attach
 * setting is on, to its edges. adjustTranslation is the entry point: it clamps, then runs
 * computeSnapOffset, then applyEdgeSnap on the same result point. Lock flags and summed scroll
 * distances persist between calls, and reset() returns them to the starting state. A held axis
 * stays still until the drag pushes its projected position past the threshold or sums to more than
 * maxScrollDistance.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jalralin.settings.AppSettings;

public class EdgeSnapHelper {

    /**
     * Distance in pixels within which a projected position snaps to a line, and beyond which a
     * held line lets go.
     */
    private final int snapThreshold;
    /**
     * How far a held axis must be dragged in total, summed over calls, before plain movement
     * resumes.
     */
    private final int maxScrollDistance;
    /**
     * Drag summed while a center lock holds; zeroed on each new center snap.
     */
    private float scrollX = 0;
    private float scrollY = 0;
    /**
     * Same for edge locks; one sum is shared by left and right, the other by top and bottom.
     */
    private float rectScrollX = 0;
    private float rectScrollY = 0;
    private boolean centerYLocked = false;
    private boolean centerXLocked = false;
    private boolean leftLocked = false;
    private boolean rightLocked = false;
    private boolean topLocked = false;
    private boolean bottomLocked = false;
    private boolean moveXAllowed = true;
    private boolean moveYAllowed = true;
    private boolean moveRectXAllowed = true;
    private boolean moveRectYAllowed = true;

    /**
     * Calls reset(), so a fresh helper starts with every lock set and every move allowed, and its
     * first center step passes the offset through unchanged.
     */
    public EdgeSnapHelper(int snapThreshold, int maxScrollDistance) {
        this.snapThreshold = snapThreshold;
        this.maxScrollDistance = maxScrollDistance;
        reset();
    }

    public boolean isCenterYLocked() {
        return centerYLocked;
    }

    public boolean isCenterXLocked() {
        return centerXLocked;
    }

    public boolean isMoveXAllowed() {
        return moveXAllowed;
    }

    public boolean isMoveYAllowed() {
        return moveYAllowed;
    }

    /**
     * Because every lock starts set, a line can snap only after some call has seen the projected
     * position more than snapThreshold away from it.
     */
    public void reset() {
        this.moveXAllowed = true;
        this.moveYAllowed = true;
        this.moveRectXAllowed = true;
        this.moveRectYAllowed = true;
        this.centerYLocked = true;
        this.centerXLocked = true;
        this.leftLocked = true;
        this.rightLocked = true;
        this.topLocked = true;
        this.bottomLocked = true;

        this.scrollX = 0;
        this.scrollY = 0;
        this.rectScrollX = 0;
        this.rectScrollY = 0;
    }

    public PointF adjustTranslation(Context context, float dx, float dy,
                                    RectF containerRect, RectF contentRect, PointF pivotPoint) {
        // limits translate
        if (dx < 0) {
            // Keeps the pivot inside containerRect; with left 0, pivot.x 10 and dx -30 the target
            // -20 is outside, so dx becomes -10 and the pivot stops on the edge.
            float leftDelta = dx + pivotPoint.x;
            if (leftDelta < containerRect.left) {
                dx = containerRect.left - pivotPoint.x;
            }
        } else {
            float rightDelta = dx + pivotPoint.x;
            if (rightDelta > containerRect.right) {
                dx = containerRect.right - pivotPoint.x;
            }
        }
        // Same clamp on the vertical axis, against top and bottom.
        if (dy < 0) {
            float topDelta = dy + pivotPoint.y;
            if (topDelta < containerRect.top) {
                dy = containerRect.top - pivotPoint.y;
            }
        } else {
            float bottomDelta = dy + pivotPoint.y;
            if (bottomDelta > containerRect.bottom) {
                dy = containerRect.bottom - pivotPoint.y;
            }
        }

        // snap to center
        float distanceX = pivotPoint.x - containerRect.centerX();
        // Signed offsets of the pivot from the container center before this move;
        // computeSnapOffset adds the move to them to test the new position.
        float distanceY = pivotPoint.y - containerRect.centerY();
        PointF translateDiff = computeSnapOffset(dx, dy, distanceX, distanceY);

        // snap to edge
        if (AppSettings.isEdgeAttach(context) && !(isCenterYLocked() && isCenterXLocked())) {
            // Runs only with the setting on and at least one axis free of its center lock, and may
            // overwrite either coordinate of the center result.
            applyEdgeSnap(translateDiff, dx, dy, containerRect, contentRect);
        }

        return translateDiff;
    }

    /**
     * Works per axis. An unlocked axis snaps when the moved position lands within snapThreshold of
     * center and returns -distance, so the pivot lands exactly on it; threshold 10, distanceX 15
     * and dx -8 give |7| < 10 and x = -15. A held axis returns 0 until its summed drag exceeds
     * maxScrollDistance.
     */
    public PointF computeSnapOffset(float translateDistanceX, float translateDistanceY, float distanceX, float distanceY) {
        PointF translateDiff = new PointF(0, 0);
        // 先处理X轴方向
        if (!centerXLocked) {
            if (Math.abs(distanceX + translateDistanceX) < snapThreshold) {
                translateDiff.x = -distanceX;
                centerXLocked = true;  // 吸附到中心
                scrollX = 0;
                // Blocks the final override below so the snap value survives this call.
                moveXAllowed = false;
            } else {
                moveXAllowed = true;
            }
        } else {
            // 记录尝试偏离的距离
            scrollX += translateDistanceX;
            // Unlocking here does not move the item in this call; moveXAllowed is recomputed by
            // the unlocked branch on the next call.
            if (Math.abs(distanceX + translateDistanceX) > snapThreshold) {
                centerXLocked = false;
            }
            // 如果尝试偏离距离超过阈值，则允许移动
            if (Math.abs(scrollX) > maxScrollDistance) {
                moveXAllowed = true;
            }
        }

        // 处理Y轴方向
        if (!centerYLocked) {
            if (Math.abs(distanceY + translateDistanceY) < snapThreshold) {
                translateDiff.y = -distanceY;
                centerYLocked = true;  // 吸附到中心
                scrollY = 0f;
                moveYAllowed = false;
            } else {
                moveYAllowed = true;
            }
        } else {
            // 记录尝试偏离的距离
            scrollY += translateDistanceY;
            if (Math.abs(distanceY + translateDistanceY) > snapThreshold) {
                centerYLocked = false;
            }
            // 如果尝试偏离距离超过阈值，则允许移动
            if (Math.abs(scrollY) > maxScrollDistance) {
                moveYAllowed = true;
            }
        }

        // A held axis not yet released keeps 0, a fresh snap keeps -distance, and every other case
        // passes the requested offset through.
        if (moveXAllowed) {
            translateDiff.x = translateDistanceX;
        }
        if (moveYAllowed) {
            translateDiff.y = translateDistanceY;
        }

        return translateDiff;
    }

    /**
     * Applies the same snap, hold and release pattern to the edges of contentRect against
     * containerRect, writing into translateDiff in place. Per axis, the near edge (left, top) is
     * handled first. The far edge is tested only when the near edge is not held and the sizes
     * differ, so equal sizes never test the far edge. Any axis still held at center keeps the
     * value computeSnapOffset set.
     */
    public void applyEdgeSnap(PointF translateDiff, float dx, float dy, RectF containerRect, RectF contentRect) {
        if (!isCenterXLocked()) {
            // 计算与左右边界的距离
            float leftDistance = contentRect.left - containerRect.left;

            // 处理左边界
            if (!leftLocked) {
                if (Math.abs(leftDistance + dx) < snapThreshold) {
                    // For example, leftDistance 6 with dx -2 and threshold 10 gives |4| < 10, so x
                    // = -6 makes the edges flush.
                    translateDiff.x = -leftDistance;
                    leftLocked = true; // 吸附到左边界
                    rectScrollX = 0;   // 重置滚动距离
                    moveRectXAllowed = false; // 禁止移动
                } else if (!rightLocked) {
                    moveRectXAllowed = true; // 允许移动
                }
            } else {
                // 尝试偏移左边界的距离
                translateDiff.x = 0;
                // A held edge zeroes the move and sums the drag; movement resumes once rectScrollX
                // passes maxScrollDistance.
                rectScrollX += dx;
                if (Math.abs(leftDistance + dx) > snapThreshold) {
                    leftLocked = false;  // 超过阈值，解除吸附
                }
                // 判断尝试的偏移是否超过最大滚动距离，以允许移动
                if (Math.abs(rectScrollX) > maxScrollDistance) {
                    moveRectXAllowed = true; // 允许移动
                }
            }

            // 处理右边界
            if (contentRect.width() != containerRect.width() && !leftLocked) { // 如果不再处理左边界，才处理右边界
                // Reached only when the left edge is not held after the step above, so a left snap
                // made in this call skips the right test.
                float rightDistance = contentRect.right - containerRect.right;
                if (!rightLocked) {
                    if (Math.abs(rightDistance + dx) < snapThreshold) {
                        translateDiff.x = -rightDistance;
                        rightLocked = true;  // 吸附到右边界
                        rectScrollX = 0;     // 重置滚动距离
                        moveRectXAllowed = false; // 禁止移动
                    } else {
                        moveRectXAllowed = true; // 允许移动
                    }
                } else {
                    // 尝试偏移右边界的距离
                    translateDiff.x = 0;
                    rectScrollX += dx;
                    if (Math.abs(rightDistance + dx) > snapThreshold) {
                        rightLocked = false;  // 超过阈值，解除吸附
                    }
                    // 判断尝试的偏移是否超过最大滚动距离，以允许移动
                    if (Math.abs(rectScrollX) > maxScrollDistance) {
                        moveRectXAllowed = true; // 允许移动
                    }
                }
            }
        }

        // Vertical handling mirrors the horizontal one, with top in place of left and bottom in
        // place of right.
        if (!isCenterYLocked()) {
            // 计算与上下边界的距离
            float topDistance = contentRect.top - containerRect.top;

            // 处理上边界
            if (!topLocked) {
                if (Math.abs(topDistance + dy) < snapThreshold) {
                    translateDiff.y = -topDistance;
                    topLocked = true;  // 吸附到上边界
                    rectScrollY = 0;   // 重置滚动距离
                    moveRectYAllowed = false; // 禁止移动
                } else if (!bottomLocked) {
                    moveRectYAllowed = true; // 允许移动
                }
            } else {
                // 尝试偏移上边界的距离
                translateDiff.y = 0;
                rectScrollY += dy;
                if (Math.abs(topDistance + dy) > snapThreshold) {
                    topLocked = false;  // 超过阈值，解除吸附
                }
                // 判断尝试的偏移是否超过最大滚动距离，以允许移动
                if (Math.abs(rectScrollY) > maxScrollDistance) {
                    moveRectYAllowed = true; // 允许移动
                }
            }

            // 处理下边界
            if (contentRect.height() != containerRect.height() && !topLocked) { // 如果不再处理上边界，才处理下边界
                float bottomDistance = contentRect.bottom - containerRect.bottom;
                if (!bottomLocked) {
                    if (Math.abs(bottomDistance + dy) < snapThreshold) {
                        translateDiff.y = -bottomDistance;
                        bottomLocked = true;  // 吸附到下边界
                        rectScrollY = 0;      // 重置滚动距离
                        moveRectYAllowed = false; // 禁止移动
                    } else {
                        moveRectYAllowed = true; // 允许移动
                    }
                } else {
                    // 尝试偏移下边界的距离
                    translateDiff.y = 0;
                    rectScrollY += dy;
                    if (Math.abs(bottomDistance + dy) > snapThreshold) {
                        bottomLocked = false;  // 超过阈值，解除吸附
                    }
                    // 判断尝试的偏移是否超过最大滚动距离，以允许移动
                    if (Math.abs(rectScrollY) > maxScrollDistance) {
                        moveRectYAllowed = true; // 允许移动
                    }
                }
            }
        }

        // 如果允许移动，则更新translateDiff
        if (moveRectXAllowed && !isCenterXLocked()) {
            // Allowed axes take the clamped request, replacing whatever computeSnapOffset put in
            // that coordinate; blocked axes keep the snapped or zeroed value set above.
            translateDiff.x = dx;
        }
        if (moveRectYAllowed && !isCenterYLocked()) {
            translateDiff.y = dy;
        }
    }


}
