/*
 * Builds the ordered list of thumbnail cells for a video timeline from the clips held by
 * MediaClipManager, and maps clip times to cells and pixel offsets. buildLayoutResult walks the
 * clips in order: computeCellRatios gives each clip's ranges in thumbnail units, buildCellClips
 * cuts them into cells through createCellInfo, and half-screen head and tail placeholders frame
 * the result. updateCellGroup separately stores the cells of each clip's trimmed head and tail in
 * cellGroups, keyed by clip index. Times passed to findCellIndexes and buildSeekState are moved
 * back by half the previous clip's transition, and getCellTimestamp moves them forward by the same
 * amount.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipCallback;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class CellSourceProvider {
    /**
     * When true, createCellInfo logs every cell it builds.
     */
    private boolean debugEnabled = false;

    /**
     * Handles thumbnail extraction and scroll-target lookup, and is released by clearCache.
     */
    private CellItemHelper thumbnailLoader;
    private MediaClipManager clipManager;

    /**
     * TreeMap keeps the groups sorted by clip index. buildCellClips and updateCellGroup create
     * entries on demand, and only clearCache removes them.
     */
    private Map<Integer, SeekBarItemList> cellGroups = new TreeMap<>();

    CellSourceProvider(Context context, CellItemHelper thumbLoader) {
        thumbnailLoader = thumbLoader;
        clipManager = MediaClipManager.getInstance(context);
    }

    /**
     * Head spacer that buildLayoutResult places at list index 0: half the screen wide, type 0,
     * start time 0.
     */
    private CellItemInfo createPlaceholderCell(Context context) {
        CellItemInfo placeholder = new CellItemInfo();
        placeholder.width = CellItemHelper.halfScreenWidth(context);
        placeholder.height = CellItemHelper.getCellHeight();
        placeholder.startTime = 0;
        placeholder.type = 0;
        return placeholder;
    }

    public Map<Integer, SeekBarItemList> getCellGroups() {
        return cellGroups;
    }

    /**
     * A time of 2,000,000 µs with a 500,000 µs previous transition becomes 1,750,000. When getClip
     * returns null for index - 1, the time is unchanged.
     */
    private long getAdjustedStartTime(int dataClipIndex, long startTime) {
        VideoClip2 prevClip = clipManager.getClip(dataClipIndex - 1);
        long result = (prevClip != null)
                ? (long) (startTime - prevClip.getTransition().getDuration() / 2.0)
                : startTime;
        return result;
    }

    /**
     * Takes the value from cellInfo.toPixelPosition and adds back half the previous clip's
     * transition. cellInfo.type holds the clip index that createCellInfo stored.
     */
    long getCellTimestamp(CellItemInfo cellInfo, float startTimeRatio, int microseconds) {
        float startTime = cellInfo.toPixelPosition(startTimeRatio, microseconds);
        VideoClip2 prevClip = clipManager.getClip(cellInfo.type - 1);
        long result = (long) ((prevClip != null)
                ? (float) (startTime + prevClip.getTransition().getDuration() / 2.0)
                : startTime);
        return result;
    }

    public void registerCallback(MediaClipCallback callback) {
        AppLogger.logError("CellSourceProvider", "register callback");
        clipManager.registerCallback(callback);
    }

    public CellItemInfo createCellInfo(MediaClip clip, int index, float cellStartTimeRatio,
                                       float clipStartTimeRatio, float clipEndTimeRatio, float videoCellCount) {
        // Cells from the first unit onward get their whole-unit start, so 2.7 gives 2. Cells
        // inside the first unit keep the ratio truncated to hundredths, so 0.456 gives 0.45.
        double startRatio = Math.floor(cellStartTimeRatio);
        if (startRatio == 0.0) {
            startRatio = Math.floor(100.0F * cellStartTimeRatio) / 100.0;
        }
        // endTime receives this start, multiplied back by the clip speed. startTime receives the
        // time from the clip's shown start: a cell at 3 with a clip start of 2.4 at speed 2 gives
        // 1.2 frame durations.
        long startTimeUs = (long) (CellItemHelper.getFrameDuration() *
                startRatio * clip.getSpeed());
        long timestamp = (long) (CellItemHelper.getFrameDuration() *
                (cellStartTimeRatio - clipStartTimeRatio) * clip.getSpeed());

        CellItemInfo cellItemInfo = new CellItemInfo();
        cellItemInfo.path = clip.getVideoFileInfo().getPath();
        cellItemInfo.type = index;
        cellItemInfo.endTime = startTimeUs;
        cellItemInfo.startTime = timestamp;
        cellItemInfo.layer = clip.getRotation();
        // Source aspect ratio, width over height.
        cellItemInfo.posX = clip.getVideoFileInfo().getVideoWidth() * 1.0f / clip.getVideoFileInfo().getVideoHeight();
        cellItemInfo.speed = clip.getSpeed();
        cellItemInfo.height = CellItemHelper.getThumbnailHeight();
        // Only the first cell, whose ratio equals the clip start, carries the cover position;
        // every other cell gets -1.
        cellItemInfo.fadeIn = (cellStartTimeRatio == clipStartTimeRatio) ? clip.getCoverPosition() : -1;
        cellItemInfo.cropProperty = clip.getCropInfo();

        // Both positions are fractions of one cell. A first cell at 3.4 starts at 0.4. With a clip
        // end of 5.3, the cell at 5 ends at 0.3 and every earlier cell runs to 1.0.
        if (cellStartTimeRatio == clipStartTimeRatio) {
            cellItemInfo.startPosition =
                    (float) (cellStartTimeRatio - Math.floor(cellStartTimeRatio));
        } else {
            cellItemInfo.startPosition = 0.0f;
        }
        if (Math.floor(clipEndTimeRatio) > Math.floor(cellStartTimeRatio)) {
            cellItemInfo.endPosition = 1.0F;
        } else {
            cellItemInfo.endPosition =
                    (float) (clipEndTimeRatio - Math.floor(clipEndTimeRatio));
        }
        // Rounds to whole pixels; buildLayoutResult later corrects the accumulated rounding error.
        cellItemInfo.width = (int) Math.round(
                CellItemHelper.pixelDistance(cellItemInfo.startPosition, cellItemInfo.endPosition));
        if (debugEnabled) {
            AppLogger.logError("CellSourceProvider", "mParentClip = "
                    + index + ", startTimeUs = "
                    + cellItemInfo.endTime + ", mTimestamp = "
                    + cellItemInfo.startTime
                    + ", mWidth = " + cellItemInfo.width
                    + ", mCellStartRatio = "
                    + cellItemInfo.startPosition
                    + ", mCellEndRatio = " + cellItemInfo.endPosition);
        }
        return cellItemInfo;
    }

    /**
     * The next buildLayoutResult or updateCellGroup recreates the groups.
     */
    public void clearCache() {
        thumbnailLoader.release();
        cellGroups.clear();
    }

    /**
     * Returns six values in thumbnail units: 0, the full source length at speed, the shown start
     * and end, and the trimmed clip start and end. The compound division by speed truncates the
     * times to whole microseconds.
     */
    public List<Float> computeCellRatios(MediaClip element, int index, int focusedItem) {
        List<Float> ratios = new ArrayList<>();
        long videoDuration = element.getOriginalDuration();
        float clipWidth = CellItemHelper.microsToThumbCount((long) (videoDuration / element.getSpeed()));

        VideoClip2 videoClip = clipManager.getClip(index - 1);
        long clipStartTime = element.getStartTime();
        long clipEndTime = element.getEndTime();
        clipStartTime /= element.getSpeed();
        clipEndTime /= element.getSpeed();
        float clipRatioStartTime = (clipStartTime * 1.0F) / CellItemHelper.getFrameDuration();
        float clipRatioEndTime = (clipEndTime * 1.0F) / CellItemHelper.getFrameDuration();

        // Unfocused, the shown range loses half the previous clip's transition at the start and
        // half this clip's own transition at the end.
        float cellStartTimeRatio = (videoClip == null)
                ? clipRatioStartTime
                : clipRatioStartTime + videoClip.getTransition().getDuration() / 2.0F / CellItemHelper.getFrameDuration();
        float cellEndTimeRatio = (clipEndTime - element.getTransition().getDuration() / 2.0F)
                / CellItemHelper.getFrameDuration();
        // With a valid focused clip, the focused clip is shown untrimmed. The clip before it loses
        // its whole transition at the end, and the clip after it loses the whole previous
        // transition at the start. All other clips keep the half trims.
        boolean focus = focusedItem >= 0 && clipManager.getClip(focusedItem) != null;
        if (focus) {
            if (index == focusedItem) {
                cellStartTimeRatio = (clipStartTime * 1.0F)
                        / CellItemHelper.getFrameDuration();
                cellEndTimeRatio = (clipEndTime * 1.0F)
                        / CellItemHelper.getFrameDuration();
            } else if (index == focusedItem - 1) {
                cellEndTimeRatio = (clipEndTime - element.getTransition().getDuration()) * 1.0F
                        / CellItemHelper.getFrameDuration();
            } else if (index == focusedItem + 1) {
                cellStartTimeRatio = ((videoClip == null) ?
                        clipStartTime : clipStartTime + videoClip.getTransition().getDuration()) * 1.0F
                        / CellItemHelper.getFrameDuration();
            }
        }

        // Callers read these values by position, so the order must stay fixed.
        ratios.add(0.0F);
        ratios.add(clipWidth);
        ratios.add(cellStartTimeRatio);
        ratios.add(cellEndTimeRatio);
        ratios.add(clipRatioStartTime);
        ratios.add(clipRatioEndTime);

        return ratios;
    }

    /**
     * A shown range from 2.4 to 5.3 yields cells at 2.4, 3, 4 and 5. A non-positive width, an
     * index of -1 or a non-positive size yields an empty list.
     */
    private List<CellItemInfo> buildCellClips(MediaClip clip, int index, int size, int focusedIndex) {
        List<CellItemInfo> infoList = new ArrayList<>();
        List<Float> ratios = computeCellRatios(clip, index, focusedIndex);
        if (ratios == null || ratios.size() < 4) {
            return infoList;
        }

        // The group entry is created before the validity checks, so even a rejected clip gets one.
        SeekBarItemList cellGroup = cellGroups.get(index);
        if (cellGroup == null) {
            cellGroup = new SeekBarItemList();
            cellGroups.put(index, cellGroup);
        }

        float rangeTotal = ratios.get(1).floatValue() - ratios.get(0).floatValue();
        float cellStartTime = ratios.get(2).floatValue();
        float cellEndTime = ratios.get(3).floatValue();
        float clipStartTime = ratios.get(4).floatValue();
        float clipEndTime = ratios.get(5).floatValue();
        if (rangeTotal <= 0.0F) {
            AppLogger.logError("CellSourceProvider",
                    "getCellClipInfos failed: thumbnail videoTotalCount <= 0");
            return infoList;
        }

        if (index == -1 || size <= 0) {
            AppLogger.logError("CellSourceProvider", "getCellClipInfos failed: index == -1");
            return infoList;
        }
        // A fractional start gets its own partial cell, and the loop then begins at the next whole
        // unit.
        if (cellStartTime - Math.floor(cellStartTime) != 0.0) {
            infoList.add(createCellInfo(clip, index, cellStartTime,
                    cellStartTime, cellEndTime,
                    rangeTotal));
        }

        for (float cellTime = (float) Math.ceil(cellStartTime); cellTime < cellEndTime; cellTime += 1.0F) {
            infoList.add(createCellInfo(clip, index, cellTime, cellStartTime, cellEndTime, rangeTotal));
        }

        // Groups are refreshed only when nothing is focused, so focused layouts keep the previous
        // groups.
        if (focusedIndex < 0) {
            updateCellGroup(clip, index, ratios);
        }

        return infoList;
    }

    /**
     * visibleItems receives cells spanning the clip start up to the shown start, and hiddenItems
     * cells spanning the shown end up to the clip end. Fewer than six ratios or a negative index
     * leaves the groups unchanged.
     */
    public void updateCellGroup(MediaClip clip, int index, List<Float> ratios) {
        if (ratios != null && ratios.size() >= 6 && index >= 0) {
            SeekBarItemList cellGroup = cellGroups.get(index);
            if (cellGroup == null) {
                cellGroup = new SeekBarItemList();
                cellGroups.put(index, cellGroup);
            }
            float rangeTotal = ratios.get(1).floatValue() - ratios.get(0).floatValue();
            float cellStartTime = ratios.get(2).floatValue();
            float cellEndTime = ratios.get(3).floatValue();
            float clipStartTime = ratios.get(4).floatValue();
            float clipEndTime = ratios.get(5).floatValue();

            cellGroup.visibleItems.clear();
            // The partial head cell needs a fractional clip start and a gap of less than one unit.
            // Whole cells come from the loop.
            if (clipStartTime != cellStartTime &&
                    clipStartTime != (float) Math.floor(clipStartTime) &&
                    Math.abs(clipStartTime - cellStartTime) < 1.0f) {
                cellGroup.visibleItems.add(createCellInfo(clip, index, clipStartTime,
                        clipStartTime, cellStartTime, rangeTotal));
            }
            // With a clip start of 2.0 and a shown start of 2.25, the head check fails and this
            // loop adds one cell at 2.0 that ends at fraction 0.25.
            for (float cellTime = (float) Math.ceil(clipStartTime); cellTime < cellStartTime; cellTime += 1.0F) {
                cellGroup.visibleItems.add(createCellInfo(clip, index, cellTime, clipStartTime, cellStartTime, rangeTotal));
            }

            cellGroup.hiddenItems.clear();
            // Same rule for the tail, with the fractional check on the visible end, where its loop
            // starts.
            if (Math.abs(clipEndTime - cellEndTime) < 1.0f && clipEndTime != cellEndTime
                    && cellEndTime != (float) Math.floor(cellEndTime)) {
                cellGroup.hiddenItems.add(createCellInfo(clip, index, cellEndTime, cellEndTime, clipEndTime, rangeTotal));
            }
            for (float cellTime = (float) Math.ceil(cellEndTime); cellTime < clipEndTime; cellTime += 1.0F) {
                cellGroup.hiddenItems.add(createCellInfo(clip, index, cellTime, cellEndTime, clipEndTime, rangeTotal));
            }

            cellGroup.assignIndices();

        }
    }

    /**
     * Each key maps to the first and last list index of its cells: -1 to the head placeholder [0,
     * 0], each clip index to its cells, and the clip count to the tail placeholder. A clip with no
     * cells gets a range whose end is one less than its start.
     */
    public SeekBarLayout buildLayoutResult(Context context, int focusedIndex) {
        SeekBarLayout result = new SeekBarLayout();
        Map<Integer, List<Integer>> itemRangeDataMapping = new TreeMap<>();

        List<MediaClip> clipList = clipManager.getClips();
        List<CellItemInfo> allCellClipsSortedList = new ArrayList<>();
        CellItemInfo placeholder = createPlaceholderCell(context);
        allCellClipsSortedList.add(placeholder);

        List<Integer> startPos = new ArrayList<>();
        startPos.add(0);
        startPos.add(0);
        itemRangeDataMapping.put(-1, startPos);

        // Starts at 1 because the head placeholder takes index 0.
        int cellIndex = 1;
        float lastCellOffsetWidth = 0;
        int cellsTotalWidth = 0;

        final int totalClips = clipList.size();
        for (int index = 0; index < totalClips; index++) {
            MediaClip clip = clipList.get(index);
            // Exact expected pixel width since the last correction, compared below with the sum of
            // the rounded cell widths.
            lastCellOffsetWidth += CellItemHelper.microsToThumbCount(clipManager.getClipDuration(index))
                    * CellItemHelper.getThumbnailWidth();
            List<CellItemInfo> clipCells = buildCellClips(clip, index, totalClips, focusedIndex);
            if (clipCells.size() > 0) {
                // Marks the first cell locked and the last visible; a single cell gets both flags.
                clipCells.get(0).locked = true;
                clipCells.get(clipCells.size() - 1).visible = true;
            }

            for (CellItemInfo cellClip : clipCells) {
                cellsTotalWidth += cellClip.width;
            }

            // Push the accumulated rounding surplus onto the last cell of the clip
            float restOfWidth = lastCellOffsetWidth - cellsTotalWidth;
            // With an expected 300.7 and a sum of 298, the surplus 2.7 adds 2 pixels to the last
            // cell and 0.7 carries into the next clip. A surplus of 1 or less, or a deficit, keeps
            // accumulating.
            if (restOfWidth > 1.0f) {
                if (!clipCells.isEmpty()) {
                    CellItemInfo tailInfo = clipCells.get(clipCells.size() - 1);
                    tailInfo.width += Math.floor(restOfWidth);
                }
                lastCellOffsetWidth = (float) (restOfWidth - Math.floor(restOfWidth));
                cellsTotalWidth = 0;
            }

            allCellClipsSortedList.addAll(clipCells);
            List<Integer> cellRange = new ArrayList<>();
            cellRange.add(cellIndex);
            cellRange.add(cellIndex + clipCells.size() - 1);
            itemRangeDataMapping.put(index, cellRange);
            cellIndex += clipCells.size();
        }

        CellItemInfo tailPlaceholder = createTailCell(context, clipList);
        allCellClipsSortedList.add(tailPlaceholder);
        List<Integer> tailRange = new ArrayList<>();
        tailRange.add(cellIndex);
        tailRange.add(cellIndex);
        itemRangeDataMapping.put(clipList.size(), tailRange);

        result.items = allCellClipsSortedList;
        result.indexRanges = itemRangeDataMapping;
        // Each cell's index becomes its list position, placeholders included.
        reindexCells(allCellClipsSortedList);

        return result;
    }

    private void reindexCells(List<CellItemInfo> allCellClipsSortedList) {
        int cellIndex = 0;
        for (CellItemInfo cell : allCellClipsSortedList) {
            cell.index = cellIndex++;
        }
    }

    /**
     * Tail spacer half the screen wide, timed at the last clip's end time and typed with the last
     * clip index. With no clips it has time 0 and type -1.
     */
    private CellItemInfo createTailCell(Context context, List<MediaClip> clipList) {
        long time = 0;
        int tailClipIndex = clipList.size();
        if (tailClipIndex > 0) {
            MediaClip lastClip = clipList.get(tailClipIndex - 1);
            time = lastClip.getEndTime();
        }

        CellItemInfo tailCell = new CellItemInfo();
        tailCell.width = CellItemHelper.halfScreenWidth(context);
        tailCell.height = CellItemHelper.getCellHeight();
        tailCell.startTime = time;
        tailCell.type = tailClipIndex - 1;

        return tailCell;
    }

    public void unregisterCallback(MediaClipCallback callback) {
        AppLogger.logError("CellSourceProvider", "unregister callback");
        clipManager.unregisterCallback(callback);
    }

    /**
     * Does nothing when the cell's type matches no clip.
     */
    public void drawCellThumbnail(Context context, ImageView iv, CellItemInfo cellInfo) {
        MediaClip clip = clipManager.getClip(cellInfo.type);
        if (clip == null) {
            return;
        }

        thumbnailLoader.extractThumbnail(context, cellInfo, clip, iv);
    }

    /**
     * Moves the time back the same way buildSeekState does before the loader resolves the target.
     */
    int[] findCellIndexes(SeekBarLayout layout, int clipIndex, long startTimeUs) {
        startTimeUs = getAdjustedStartTime(clipIndex, startTimeUs);

        List<MediaClip> clips = clipManager.getClips();
        return thumbnailLoader.calcScrollTarget(layout, clips, clipIndex, startTimeUs);
    }

    /**
     * state.timeUs keeps the unshifted time, while offset is the pixel position of the shifted
     * time. Cells without a path and cells of other clips are skipped. The first cell for which
     * relativeOffset() minus its width is at most 1 pixel wins, and each earlier cell adds its
     * width to baseOffset. If no cell matches, position and request keep their defaults.
     */
    PositionInfo buildSeekState(Context context, List<CellItemInfo> items, int clipIndex, long startTimeUs) {
        PositionInfo state = new PositionInfo();
        // Holds the half-screen width in pixels, not a time.
        state.startTime = CellItemHelper.halfScreenWidth(context);
        state.trackIndex = clipIndex;
        state.timeUs = startTimeUs;
        startTimeUs = getAdjustedStartTime(clipIndex, startTimeUs);
        state.offset = CellItemHelper.microsToPixels(startTimeUs);

        for (CellItemInfo item : items) {
            if (item.hasNoPath()) {
                continue;
            }
            if (item.type != clipIndex) {
                continue;
            }

            // Check if time belongs to a cell
            if (state.relativeOffset() - item.width <= 1) {
                state.position = item.index;
                state.request = item;
                break;
            } else {
                state.baseOffset += item.width;
            }
        }

        return state;
    }

    /**
     * Opaque white, 2 dp and 4 dp sizes, an 18 by 32 dp size, and seven drawables in a fixed
     * order.
     */
    SeekBarItem createCellStyle(Context context) {
        SeekBarItem style = new SeekBarItem();
        style.setIndex(-1);
        style.type = Color.parseColor("#FFFFFFFF");
        style.startX = DimensionUtils.dpToPx(context, 2f);
        style.endX = DimensionUtils.dpToPx(context, 4f);
        style.clipInfo = new ImageSize(DimensionUtils.dpToPx(context, 18f),
                DimensionUtils.dpToPx(context, 32f));
        style.drawables = new Drawable[]{
                ContextCompat.getDrawable(context, R.mipmap.icon_video_drap_left),
                ContextCompat.getDrawable(context, R.mipmap.icon_video_drap_right),
                ContextCompat.getDrawable(context, R.drawable.icon_volume2),
                ContextCompat.getDrawable(context, R.drawable.icon_volume_off),
                ContextCompat.getDrawable(context, R.drawable.icon_edit),
                ContextCompat.getDrawable(context, R.drawable.icon_video_volume),
                ContextCompat.getDrawable(context, R.mipmap.icon_audio_mute)
        };

        return style;
    }
}
