/*
 * Describes one timeline cell with public fields that callers set: source path and time range,
 * pixel size and position, thumbnail-unit positions, and display flags. Its helpers turn these
 * into timeline time, pixel width and clip bounds, and equals decides whether a cell has visibly
 * changed.
 */
package com.jalralin.track.seekbar;

import android.graphics.RectF;
import android.text.TextUtils;

import com.jalralin.instashot.data.CropInfo;

public class CellItemInfo {

    public int type;
    public String path;
    public float posX;
    public float height;
    public int width = 0;
    public long startTime;
    public long endTime;
    public float startPosition;
    public float endPosition;
    public int layer;
    public int index;
    public boolean locked;
    public boolean visible;
    public boolean selected;

    public float speed = 1.0f;
    public float fadeIn = -1.0f;
    public float trimStart = 0f;
    public CropInfo cropProperty;

    /**
     * Centre minus leftOffset, kept within 0 to width: width 120 with offset 20 gives 40, and
     * offset −100 gives 120.
     */
    private float clampedOffset(int leftOffset) {
        return Math.min(width, Math.max(width / 2f - leftOffset, 0));
    }

    /**
     * Returns microseconds despite the name. Startime 2,000,000 at speed 1 with an offset of 40 px
     * at 80 px/s gives 2,500,000; a pathless cell gives 0.
     */
    public float toPixelPosition(float ratePixelsPerSecond, int leftOffset) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        float offset = clampedOffset(leftOffset);
        return startTime / speed + offset * 1E06F / ratePixelsPerSecond;
    }

    public float getPixelWidth() {
        // From 1.0 to 2.5 with 120 px thumbnails gives 180 px.
        return (endPosition - startPosition) * CellItemHelper.getThumbnailWidth();
    }

    public boolean hasNoPath() {
        return TextUtils.isEmpty(path);
    }

    public RectF getBounds() {
        // Null means no clipping; otherwise the right edge is pulled in by trimStart.
        if (trimStart <= 0) {
            return null;
        }
        return new RectF(0, 0, width - trimStart, height);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CellItemInfo)) {
            return false;
        }

        CellItemInfo cellItemInfo = (CellItemInfo) obj;
        // Float fields match within 0.05; endTime, startPosition, endPosition, index, locked,
        // visible and cropProperty are not compared.
        boolean isDifferent =
                !TextUtils.equals(path, cellItemInfo.path)
                        || startTime != cellItemInfo.startTime
                        || type != cellItemInfo.type
                        || selected != cellItemInfo.selected
                        || layer != cellItemInfo.layer
                        || !(Math.abs((speed - cellItemInfo.speed)) <= 0.05f)
                        || !(Math.abs((posX - cellItemInfo.posX)) <= 0.05f)
                        || !(Math.abs((width - cellItemInfo.width)) <= 0.05f)
                        || !(Math.abs((fadeIn - cellItemInfo.fadeIn)) <= 0.05f)
                        || !(Math.abs((height - cellItemInfo.height)) <= 0.05f)
                        || !(Math.abs((trimStart - cellItemInfo.trimStart)) <= 0.05f);
        return !isDifferent;
    }
}
