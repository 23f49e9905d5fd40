/*
 * Records where a cached item sits in the list, its offsets and the track and time it was cached
 * for, so callers can check whether a lookup hits it.
 */
package com.jalralin.track.seekbar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

class PositionInfo {

    /**
     * 缓存信息
     */
    public CellItemInfo request;

    /**
     * 缓存bitmap容器的位置
     */
    public int position = RecyclerView.NO_POSITION;

    /**
     * 缓存bitmap容器的偏移量
     */
    public float offset;

    /**
     * 相对于baseOffset的偏移量
     */
    public float baseOffset = 0;

    /**
     * 头部item的偏移量
     */
    public int startTime;

    /**
     * One millisecond in microseconds, which is 1000.
     */
    private long toleranceUs = TimeUnit.MILLISECONDS.toMicros(1);

    /**
     * 缓存时间对应的track下标
     */
    public int trackIndex = -1;

    /**
     * 缓存时间
     */
    public long timeUs;


    /**
     * Shifts a start value by relativeOffset, for example offset 30 and baseOffset 10 give 20, so
     * relativeStartOffset(100) returns 80.
     */
    float relativeStartOffset(float startTime) {
        return startTime - relativeOffset();
    }

    float relativeOffset() {
        return offset - baseOffset;
    }

    @NonNull
    @Override
    public String toString() {
        return "Info, position=" + position + ", relativeOffset=" + relativeOffset() + ", relativeStartOffset=" + relativeStartOffset(startTime);
    }

    boolean isReady() {
        // Needs both a request and a real adapter position.
        return request != null && position != RecyclerView.NO_POSITION;
    }

    boolean matches(int trackIndex, long time) {
        // The track must match exactly, while the time may differ by up to toleranceUs, so 5000
        // and 5900 match and 5000 and 6001 do not.
        return this.trackIndex == trackIndex && (Math.abs(timeUs - time) <= toleranceUs);
    }


}
