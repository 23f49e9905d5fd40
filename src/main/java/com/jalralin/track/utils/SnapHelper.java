/*
 * Converts horizontal drag deltas into snapped ones on a timeline. snapToTime and snapToLine pick
 * the nearest sorted time marker in the drag direction, turn the gap into pixels with
 * TimelineLayout, and pass it to applySnap. applySnap jumps onto the marker when within
 * snapThreshold, then holds until the drag exceeds maxOffset. Neighbour markers are cached between
 * calls. The snapped flag and the snap time are static, so all instances share them and the static
 * getters report the latest snap; reset clears both.
 */
package com.jalralin.track.utils;

import android.content.Context;

import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.track.config.TimelineLayout;

import java.util.List;

public class SnapHelper {
    /**
     * Drag distance summed while snapped; applySnap releases the hold once its magnitude exceeds
     * maxOffset.
     */
    private float dragOffset = 0.0f;

    // 是否在吸附中
    private static boolean snapped = false;

    private boolean snapEnabled = true;

    // 容忍偏差
    private final int snapThreshold;
    private final int maxOffset;

    private long prevStartTime = -1;
    private long nextStartTime = -1;

    private long prevEndTime = -1;
    private long nextEndTime = -1;

    // 吸附针的位置
    private static long snapTime = -1;

    private float lastDelta = 0.0f;
    /**
     * Counts consecutive calls that move against lastDelta; the second such call adopts the new
     * direction.
     */
    private double count = 0;

    public SnapHelper(int thresholdPx, int maxOffset, Context context) {
        this.snapThreshold = thresholdPx;
        this.maxOffset = maxOffset;
        MediaClipManager.getInstance(context);
        reset();
    }

    public static long getSnapTime() {
        return snapTime;
    }

    public static boolean isSnapped() {
        return snapped;
    }

    private void clearNeighbors() {
        prevStartTime = -1;
        nextStartTime = -1;
        prevEndTime = -1;
        nextEndTime = -1;
    }

    private OnSnapListener mOnSnapListener;

    public void setOnSnapListener(OnSnapListener listener) {
        this.mOnSnapListener = listener;
    }

    // 重置方法
    public void reset() {
        dragOffset = 0.0f;
        snapped = false;
        snapEnabled = true;
        clearNeighbors();
        onDragStart();
        onDragEnd();
        snapTime = -1;
        lastDelta = 0.0f;
        count = 0;
    }


    // 应用吸附逻辑到X坐标
    public float applySnap(float dx, float deltaPx) {
        float deltaX = 0.0f;
        float tempX = deltaX;
        // deltaPx is the pixel gap from the current position to the target, so deltaPx + dx is the
        // gap left after this move. Example with threshold 10: deltaPx 12 and dx -5 leave 7, so
        // -12 is returned to land exactly on the target. While held, calls return 0 until the
        // summed drag passes maxOffset.
        if (!snapped) {
            if (Math.abs(deltaPx + dx) < snapThreshold) {
                tempX = -deltaPx;
                snapped = true;
                dragOffset = 0.0f;
                snapEnabled = false;
                if (mOnSnapListener != null) {
                    mOnSnapListener.onSnap();
                }
            } else {
                snapEnabled = true;
            }
        } else {
            dragOffset += dx;
            float offset = dragOffset;

            if (Math.abs(deltaPx + dx) > snapThreshold) {
                snapped = false;
            }

            if (Math.abs(offset) > maxOffset) {
                snapEnabled = true;
            }
        }

        return snapEnabled ? dx : tempX;
    }

    public float snapToTime(List<Long> times, long startTime, long endTime, float dx) {
        float deltaX = 0.0f;
        // The sums of absolute values match only when lastDelta and dx share a sign or one of them
        // is zero. On a reversal, the first and second reversed calls both return 0; the second
        // also adopts dx as lastDelta, and the third proceeds.
        if (Math.abs(lastDelta + dx) == Math.abs(lastDelta) + Math.abs(dx)) {
            lastDelta = dx;
            count = 0;
            updateNeighbors(times, startTime, endTime);
            // Moving left uses the previous markers around start and end, and moving right uses
            // the next ones. The smaller pixel gap wins, and a tie goes to the start marker.
            if (dx < 0) {
                long left = prevStartTime;
                long right = prevEndTime;
                float leftOffset = TimelineLayout.durationToPixels(startTime - left);
                float rightOffset = TimelineLayout.durationToPixels(endTime - right);
                if (Math.abs(leftOffset) < Math.abs(rightOffset)) {
                    deltaX = leftOffset;
                    snapTime = left;
                } else if (Math.abs(leftOffset) > Math.abs(rightOffset)) {
                    deltaX = rightOffset;
                    snapTime = right;
                } else {
                    deltaX = leftOffset;
                    snapTime = left;
                }
            } else if (dx > 0) {
                long left = nextStartTime;
                long right = nextEndTime;
                float leftOffset = TimelineLayout.durationToPixels(startTime - left);
                float rightOffset = TimelineLayout.durationToPixels(endTime - right);
                if (Math.abs(leftOffset) < Math.abs(rightOffset)) {
                    deltaX = leftOffset;
                    snapTime = left;
                } else if (Math.abs(leftOffset) > Math.abs(rightOffset)) {
                    deltaX = rightOffset;
                    snapTime = right;
                } else {
                    deltaX = leftOffset;
                    snapTime = left;
                }
            } else {
                snapTime = startTime;
            }

            return applySnap(dx, deltaX);
        } else {
            count = count + 1.0f;
            if (count == 2) {
                lastDelta = dx;
                count = 0;
            }
        }

        return 0;
    }

    public float snapToLine(List<Long> times, long startTime, float dx) {
        float deltaX = 0.0f;
        if (Math.abs(lastDelta + dx) == Math.abs(lastDelta) + Math.abs(dx)) {
            lastDelta = dx;
            count = 0;
            // Passing -1 as the end time turns off end-marker lookup, so only the start neighbours
            // count.
            updateNeighbors(times, startTime, -1);

            if (dx < 0) {
                snapTime = prevStartTime;
            } else if (dx > 0) {
                snapTime = nextStartTime;
            }
            deltaX = TimelineLayout.durationToPixels(startTime - snapTime);
            return applySnap(dx, deltaX);
        } else {
            count = count + 1.0f;
            if (count == 2) {
                lastDelta = dx;
                count = 0;
            }
        }

        return 0;
    }

    private void updateNeighbors(List<Long> mTimes, long startTime, long endTime) {
        // Neighbours are reloaded only when the start leaves [prevStartTime, nextStartTime] while
        // unsnapped, or when the end leaves its pair; the -1 values from clearNeighbors force a
        // reload for nonnegative times. times must be sorted ascending and non-empty, because get
        // on an empty list throws.
        boolean endSnap = endTime > 0;
        if ((!snapped && (prevStartTime > startTime || startTime > nextStartTime))
                || (endSnap && (prevEndTime > endTime || endTime > nextEndTime))) {
            clearNeighbors();

            int index = findIndex(mTimes, startTime);
            // Example: times [0, 1000, 2500] and start 1200 give index 2, prev 1000 and next 2500.
            // A start of exactly 1000 gives index 1, prev 0 and next 1000 itself.
            if (index > 0) {
                prevStartTime = mTimes.get(Math.max(0, index - 1));
            } else {
                prevStartTime = 0;
            }

            if (index < mTimes.size() - 1) {
                nextStartTime = mTimes.get(Math.max(0, index));
            } else {
                nextStartTime = mTimes.get(Math.max(0, mTimes.size() - 1));
            }

            if (endSnap) {
                int endIndex = findIndex(mTimes, endTime);
                if (endIndex > 0) {
                    prevEndTime = mTimes.get(Math.max(0, endIndex - 1));
                } else {
                    prevEndTime = 0;
                }

                if (endIndex < mTimes.size() - 1) {
                    nextEndTime = mTimes.get(Math.max(0, endIndex));
                } else {
                    nextEndTime = mTimes.get(Math.max(0, mTimes.size() - 1));
                }
            }
        }
    }

    private int findIndex(List<Long> snapTime, long startTime) {
        // Binary search that returns the index of an equal element or, if there is none, the
        // insertion point that keeps the list sorted.
        int start = 0;
        int end = snapTime.size() - 1;

        while (start <= end) {
            int mid = (start + end) / 2;
            long midValue = snapTime.get(mid);

            if (midValue == startTime) {
                return mid;
            } else if (midValue < startTime) {
                start = mid + 1;
            } else {
                end = mid - 1;
            }
        }

        return start;
    }

    private void onDragStart() {

    }

    private void onDragEnd() {

    }

    public interface OnSnapListener {
        void onSnap();
    }

}
