/*
 * Keeps a row-and-column layout of clips on top of a DataSource and tells registered EditListener
 * objects about each edit. It holds two row maps. clipRows is the one that insert, remove, update
 * and move operations edit. cachedRows is a snapshot holding at most one data source clip per row;
 * setDataSource fills it and cacheRow tops it up before edits touch a row. A new clip without a
 * cell is placed by searching the rows for a gap at its start time, then trimmed to fit before the
 * next clip, sorted by start time, renumbered and pushed clear of its neighbours. cacheRow,
 * layoutRow and indexOfClip call the data source without a null check, so it must be set before
 * they run.
 */
package com.jalralin.bitmap;

import androidx.collection.ArrayMap;

import com.jalralin.EditListener;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSourceProvider<E extends VideoClip> {
    /**
     * Source for duration, row times and placement; may be null, in which case the public getters
     * that check it return 0 or null.
     */
    private DataSource dataSource;
    /**
     * Listeners are notified in reverse order of registration; addListener keeps out null and
     * duplicates.
     */
    private List<EditListener> listeners = new ArrayList<>();
    /**
     * Gap length that findInsertRow demands on its second pass, once a limited layout has used up
     * its row allowance.
     */
    private final long maxDuration;

    /**
     * Rows keyed by index from 0 upward; insertClip sorts each list by start time, and
     * updateIndices keeps every clip's column equal to its list position.
     */
    private final Map<Integer, List<VideoClip>> clipRows = new ArrayMap<>();
    /**
     * Snapshot of the data source where each row holds at most the single clip dataSource.getClip
     * returns for it; clearRows leaves it intact.
     */
    private final Map<Integer, List<VideoClip>> cachedRows = new ArrayMap<>();

    /**
     * Maximum number of rows a new clip may open; a negative value lifts the limit.
     */
    private final int columnLimit;
    /**
     * Converts a timeline span into the clip's own cut time; used whenever cutEndTime is
     * shortened.
     */
    private final ClipTimeMapper calculator;

    /**
     * Orders clips by start time; clips with equal start times keep their order because
     * Collections.sort is stable.
     */
    private Comparator<VideoClip> startTimeComparator = new Comparator<VideoClip>() {
        @Override
        public int compare(VideoClip o1, VideoClip o2) {
            return Long.compare(o1.getStartTime(), o2.getStartTime());
        }
    };

    private boolean isUnlimited() {
        return this.columnLimit < 0;
    }

    public DataSourceProvider(ClipTimeMapper mapper, long maxDuration, int columnLimit) {
        this.maxDuration = maxDuration;
        this.columnLimit = columnLimit;
        this.calculator = mapper;
    }


    /**
     * Rebuilding the cache here makes cachedRows reflect the new source at once; setting null
     * leaves the old cache in place.
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        if (this.dataSource != null) {
            fillRows(cachedRows);
        }
    }

    public VideoClip getFirstClip() {
        return dataSource != null ? dataSource.getFirstClip() : null;
    }

    public int getColumnLimit() {
        return this.columnLimit;
    }

    /**
     * With no data source, every clip counts as placeable.
     */
    public boolean canInsert(VideoClip item) {
        return this.dataSource == null || this.dataSource.canPlace(item);
    }

    /**
     * Uses the larger map so rows present only in the snapshot still count, since clearRows can
     * empty clipRows while cachedRows keeps its rows.
     */
    public int getRowCount() {
        return Math.max(clipRows.size(), cachedRows.size());
    }

    public long getRowTime(int row) {
        return this.dataSource != null ? this.dataSource.getRowTime(row) : 0;
    }

    /**
     * Moves one clip rather than exchanging two: the clip at fromColumn leaves its row and is
     * inserted at toColumn, shifting later clips right. Both rows are cached first, so the data
     * source's original clips stay visible through the cached getters. Example: row 0 holds A, B,
     * C; moving column 1 to row 2, column 0 sets B.row to 2 and B.column to 0, and row 0 becomes
     * A, C with columns 0 and 1. toColumn must not exceed the target row's size, or the list
     * insert throws.
     */
    public void swapClips(int fromRow, int fromColumn, int toRow, int toColumn) {
        if (fromRow < 0 || fromColumn < 0 || toRow < 0 || toColumn < 0) {
            AppLogger.logError("DataSourceProvider", "exchanged clipItem failed, fromRow=" + fromRow
                    + ", fromColumn=" + fromColumn + ", toRow=" + toRow + ", toColumn=" + toColumn);
            return;
        }

        List<VideoClip> fromList = clipRows.get(fromRow);
        List<VideoClip> targetList = clipRows.get(toRow);

        // Only a column inside the source row is moved; a column past its end is logged and
        // ignored.
        if (fromColumn <= fromList.size() - 1) {
            // A target row that does not exist yet is created so the clip can open it.
            if (targetList == null) {
                targetList = new ArrayList<>();
                clipRows.put(toRow, targetList);
            }

            cacheRow(fromRow);
            cacheRow(toRow);

            VideoClip v = fromList.get(fromColumn);
            if (v != null) {
                v.row = toRow;
                v.column = toColumn;
            }

            fromList.remove(fromColumn);
            targetList.add(toColumn, v);

            // Both rows are renumbered because the remove and the insert shift the position of
            // every clip after them.
            updateIndices(fromList);
            updateIndices(targetList);
        } else {
            AppLogger.logError("DataSourceProvider", "exchanged clipItem failed, fromColumn=" + fromColumn + ", toColumn=" + toColumn);
        }
    }

    public int getClipCount(int row) {
        List<VideoClip> list = clipRows.get(row);
        return list != null ? list.size() : 0;
    }

    /**
     * Falls back to the snapshot only when the live row is empty, so a cleared row still reports
     * its cached clip.
     */
    public int getVisibleCount(int row) {
        int count = getClipCount(row);
        if (count <= 0) {
            count = getCachedCount(row);
        }
        return count;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter the layout directly.
     */
    public List<VideoClip> getClipList(int clipRowIndex) {
        return clipRows.get(clipRowIndex);
    }

    public List<VideoClip> getCachedClipList(int index) {
        return cachedRows.get(index);
    }

    /**
     * Row i receives a list holding the data source's clip for that row, or an empty list when
     * getClip returns null. Every index below the source's row count therefore gets an entry.
     */
    private void fillRows(Map<Integer, List<VideoClip>> rows) {
        rows.clear();
        for (int i = 0; i < dataSource.getRowCount(); ++i) {
            List<VideoClip> rowClips = rows.get(i);
            if (rowClips == null || rowClips.size() <= 0) {
                rowClips = new ArrayList<>();
                VideoClip item = dataSource.getClip(i);
                if (item != null) {
                    rowClips.add(item);
                }
                rows.put(i, rowClips);
            }
        }
    }

    /**
     * Adds an entry only when the row is not cached yet and the data source has a clip for it. A
     * null clip stores nothing, so a later call tries again; existing entries are never refreshed.
     */
    private void cacheRow(int index) {
        List<VideoClip> rowClips = cachedRows.get(index);
        if (rowClips == null) {
            rowClips = new ArrayList<>();
            VideoClip item = dataSource.getClip(index);
            if (item != null) {
                rowClips.add(item);
                cachedRows.put(index, rowClips);
            }
        }
    }

    public VideoClip getClip(int clipRowIndex, int clipIndex) {
        List<VideoClip> rowClips = clipRows.get(clipRowIndex);
        if (rowClips != null && clipIndex >= 0 && clipIndex < rowClips.size()) {
            return rowClips.get(clipIndex);
        }
        return null;
    }

    public VideoClip getCachedClip(int clipRowIndex, int clipIndex) {
        List<VideoClip> rowClips = cachedRows.get(clipRowIndex);
        if (rowClips != null && clipIndex >= 0 && clipIndex < rowClips.size()) {
            return rowClips.get(clipIndex);
        }
        return null;
    }

    public int getCachedCount(int row) {
        List<VideoClip> list = cachedRows.get(row);
        return list != null ? list.size() : 0;
    }

    /**
     * When notifyOnly is true the rows are left untouched, and listeners only hear onItemAdded.
     */
    public void addClipInternal(E item, boolean notifyOnly) {
        if (!notifyOnly) {
            if (canInsert(item)) {
                return;
            }
            insertClip(clipRows, item);
            // A row of -1 means no cell was found, so there is nothing to cache.
            if (item != null && item.row != -1) {
                cacheRow(item.row);
            }
        }
        // Walking the list from the end lets the listener being called remove itself without the
        // loop skipping or repeating another one.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            EditListener l = listeners.get(i);
            if (l != null) {
                l.onItemAdded(item);
            }
        }
    }

    /**
     * After the loop, listeners get one onItemsReplaced call with the whole input list, including
     * items the loop skipped.
     */
    public void addClips(List<E> insertedItems) {
        for (E item : insertedItems) {
            if (canInsert(item)) {
                continue;
            }
            insertClip(clipRows, item);
            if (item != null && item.row != -1) {
                cacheRow(item.row);
            }
        }
        for (int i = listeners.size() - 1; i >= 0; --i) {
            EditListener l = listeners.get(i);
            if (l != null) {
                l.onItemsReplaced(insertedItems);
            }
        }
    }

    public void addClip(E item) {
        addClipInternal(item, false);
    }

    /**
     * Listeners hear onItemRemoved even when the row lookup fails and nothing is removed.
     */
    public void removeClip(E item) {
        removeClipItem(clipRows, item);
        for (int i = listeners.size() - 1; i >= 0; --i) {
            EditListener l = listeners.get(i);
            if (l != null) {
                l.onItemRemoved(item);
            }
        }
    }

    /**
     * Only trims the clip's end against the next clip in its row; the clip is not re-sorted or
     * moved, and listeners get onItemMoved.
     */
    public void changeClip(E item) {
        updateClipItem(clipRows, item);
        for (int i = listeners.size() - 1; i >= 0; --i) {
            EditListener l = listeners.get(i);
            if (l != null) {
                l.onItemMoved(item);
            }
        }
    }

    public void addListener(EditListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EditListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void notifyClipInserted(E clip) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            EditListener l = listeners.get(i);
            if (l != null) {
                l.onItemDeselected(clip);
            }
        }
    }

    public void notifyClipTrimmed(VideoClip item, int oldStartTime, int oldEndTime, int newStartTime, int newEndTime) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            EditListener l = listeners.get(i);
            if (l != null) {
                l.onItemUpdated(item, oldStartTime, oldEndTime, newStartTime, newEndTime);
            }
        }
    }

    public void notifyClipUpdated(E clip) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            EditListener l = listeners.get(i);
            if (l != null) {
                l.onItemSelected(clip);
            }
        }
    }

    /**
     * Empties only the live rows. cachedRows stays, so getVisibleCount and getRowCount keep
     * reporting cached clips; the row argument is only passed on to onPositionChanged.
     */
    public void clearRows(int row) {
        clipRows.clear();
        for (int i = listeners.size() - 1; i >= 0; --i) {
            EditListener l = listeners.get(i);
            if (l != null) {
                l.onPositionChanged(row);
            }
        }
    }

    /**
     * Also drops every listener; the data source reference stays.
     */
    public void clear() {
        clipRows.clear();
        cachedRows.clear();
        listeners.clear();
    }

    // calculate the insert cell info
    public InsertCellInfo calculateInsertCell(E insertedItem) {
        return calculateInsertCellInfo(clipRows, insertedItem);
    }

    public long getDuration() {
        return this.dataSource != null ? this.dataSource.getDuration() : 0;
    }

    /**
     * Needs a data source; unlike the other getters, this one has no null check.
     */
    public int indexOfClip(VideoClip item) {
        return dataSource.indexOf(item);
    }

    /**
     * First looks for an existing row with a gap at the item's start at least as long as the item.
     * In unlimited mode, a miss opens a new row at index listMap.size(). In limited mode, a miss
     * opens a new row only while fewer rows exist than columnLimit; otherwise the rows are
     * searched again with maxDuration as the required gap, which can still return row -1. Example:
     * columnLimit 2 and two rows both busy at the start time, so the second search runs.
     */
    private InsertCellInfo calculateInsertCellInfo(Map<Integer, List<VideoClip>> listMap, VideoClip insertedItem) {
        if (listMap == null || insertedItem == null) {
            AppLogger.logError("DataSourceProvider", "calculateTargetInsertCellInfo failed, listMap == null || info == null");
            return null;
        }

        InsertCellInfo info = findInsertRow(listMap, insertedItem, insertedItem.getDuration());

        if (isUnlimited()) {
            if (info.row == -1) {
                info = createAppendInfo(listMap, insertedItem);
            }
        } else {
            if (info.row == -1 && info.time == -1) {
                if (listMap.size() < columnLimit) {
                    info = createAppendInfo(listMap, insertedItem);
                } else {
                    info = findInsertRow(listMap, insertedItem, maxDuration);
                }
            }
        }
        return info;
    }

    /**
     * An item that already carries both a row and a column goes straight into that row; otherwise
     * a cell is chosen and its row written back to the item. If the row is still -1 after that,
     * there is no list, and the insert is logged and dropped.
     */
    private void insertClip(Map<Integer, List<VideoClip>> listMap, VideoClip insertedItem) {
        if (insertedItem == null) {
            AppLogger.logError("DataSourceProvider", "insertClipItem failed, args invalid");
            return;
        }

        List<VideoClip> list = null;
        if (insertedItem.row != -1 && insertedItem.column != -1) {
            list = listMap.get(insertedItem.row);
        } else {
            InsertCellInfo info = calculateInsertCellInfo(listMap, insertedItem);
            if (info != null) {
                list = listMap.get(info.row);
                insertedItem.row = info.row;
                // limit the clip to the free time before the next clip in the row
                if (info.time != -1 && info.time != Long.MAX_VALUE) {
                    // Example: start 1500, next clip at 3000 and duration 2000 give a space of
                    // 1500, so the cut end becomes cutStartTime plus 1500 converted by the
                    // calculator. Long.MAX_VALUE marks open space with no next clip, so no trim
                    // happens.
                    long space = Math.min(insertedItem.getDuration(), info.time - insertedItem.startTime);
                    insertedItem.cutEndTime = insertedItem.cutStartTime + calculator.convertTime(insertedItem, space);
                }
            }
        }

        // A preset or computed row that has no list yet is created here, which is how a new row is
        // opened.
        if (list == null && insertedItem.row != -1) {
            list = new ArrayList<>();
            listMap.put(insertedItem.row, list);
        }

        if (list != null) {
            // Order matters. The list is sorted first so columns follow start time, then the item
            // is aligned with the data source's clips in its row, then every clip in this row is
            // pushed clear of its neighbours.
            list.add(insertedItem);
            Collections.sort(list, startTimeComparator);
            updateIndices(list);
            layoutRow(insertedItem);
            refreshLayout(list);
        } else {
            AppLogger.logError("DataSourceProvider", "insertClipItem failed, list == null");
        }
    }

    /**
     * Effect clips are removed by equality. Other clips are removed by their column, after which
     * the row is renumbered so later columns stay correct.
     */
    private void removeClipItem(Map<Integer, List<VideoClip>> listMap, VideoClip removedItem) {
        if (removedItem == null) {
            AppLogger.logError("DataSourceProvider", "removeClipItem failed, args invalid");
            return;
        }

        List<VideoClip> list = listMap.get(removedItem.row);
        if (list != null && removedItem instanceof EffectClip) {
            list.remove(removedItem);
        } else if (list != null && removedItem.column >= 0 && removedItem.column < list.size()) {
            list.remove(removedItem.column);
            updateIndices(list);
        } else {
            AppLogger.logError("DataSourceProvider", "removeClipItem failed, list=" + list + ", removedColumn=" + removedItem.column);
        }
    }

    private void updateClipItem(Map<Integer, List<VideoClip>> listMap, VideoClip videoClip) {
        if (videoClip == null) {
            AppLogger.logError("DataSourceProvider", "changeClipItem failed, args invalid");
        } else if (videoClip instanceof EffectClip) {
            // effect clips are left unchanged
        } else {
            List<VideoClip> list = listMap.get(videoClip.row);
            VideoClip nextClip = null;
            // The next clip is found at column + 1, so columns must be current; the last clip in a
            // row has no next clip and is left as it is.
            if (list != null && videoClip.column + 1 >= 0 && videoClip.column + 1 < list.size()) {
                nextClip = list.get(videoClip.column + 1);
            }
            if (nextClip != null) {
                // Example: the clip starts at 1000, the next clip at 2500 and the duration is
                // 2000; space is 1500, and the cut end becomes cutStartTime plus that span
                // converted.
                long space = Math.min(videoClip.getDuration(), nextClip.getStartTime() - videoClip.startTime);
                videoClip.cutEndTime = videoClip.cutStartTime + calculator.convertTime(videoClip, space);
            }
        }
    }

    // update the indices
    private void updateIndices(List<VideoClip> list) {
        // Must follow every add, remove or sort, because removal by column and next-clip lookup
        // rely on column equalling list position.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).column = i;
        }
    }

    /**
     * Clips are handled left to right, so each clip is checked against neighbours already adjusted
     * earlier in the pass.
     */
    private void refreshLayout(List<VideoClip> rowClips) {
        for (VideoClip item : rowClips) {
            layoutNeighbors(rowClips, item);
        }
    }

    // layout the item against the data source's clips in the same row
    private void layoutRow(VideoClip item) {
        List<? extends VideoClip> videoClips = dataSource.getClips();
        if (videoClips == null) {
            return;
        }

        // Only the data source's clips that share the item's row are gathered; the sort and
        // renumbering below rewrite the column field of those clips.
        List<VideoClip> rowClips = new ArrayList<>();
        for (VideoClip clip : videoClips) {
            if (item.row == clip.row) {
                rowClips.add(clip);
            }
        }

        // sort the clips
        Collections.sort(rowClips, startTimeComparator);
        updateIndices(rowClips);

        // If the item is not among the data source's clips, layoutNeighbors finds no index and
        // nothing changes.
        layoutNeighbors(rowClips, item);
    }

    private VideoClip getClipAt(List<VideoClip> list, int index) {
        if (list != null && index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    /**
     * If the item overlaps the previous clip, its start is pushed forward to that clip's end. For
     * example, if the previous clip ends at 2000 and the item starts at 1800, the start becomes
     * 2000. An overlap with the next clip is removed by cutting cutEndTime, converted through the
     * calculator. An item missing from the list is left alone.
     */
    private void layoutNeighbors(List<VideoClip> rowClips, VideoClip item) {
        int currentIndex = rowClips.indexOf(item);
        if (currentIndex != -1) {
            VideoClip prevItem = getClipAt(rowClips, currentIndex - 1);
            VideoClip nextItem = getClipAt(rowClips, currentIndex + 1);
            if (prevItem != null && item.getStartTime() < prevItem.getEndTime()) {
                item.startTime = prevItem.getEndTime();
            }
            // if the current item is beyond the next item's start time
            if (nextItem != null && item.getEndTime() > nextItem.getStartTime()) {
                // overlap is the distance between the current item's end time and the next item's start time
                long overlap = item.getEndTime() - nextItem.getStartTime();
                item.cutEndTime -= calculator.convertTime(item, overlap);
            }
        }
    }

    // start time of the next clip after startTime, -1 if startTime lies inside a clip
    private long findFreeTime(List<VideoClip> list, long startTime) {
        // The list must be sorted by start time for the first later clip to be the nearest.
        // Example with clips [0,1000) and [3000,5000): a start of 500 gives -1, 1500 gives 3000
        // and 6000 gives Long.MAX_VALUE. A start equal to a clip's end counts as free.
        for (int i = 0; i < list.size(); i++) {
            VideoClip next = list.get(i);
            if (startTime >= next.getStartTime() && startTime < next.getEndTime()) {
                return -1;
            }
            if (startTime < next.getStartTime()) {
                return next.getStartTime();
            }
        }
        return Long.MAX_VALUE;
    }


    // find the target insert cell info
    private InsertCellInfo findInsertRow(Map<Integer, List<VideoClip>> listMap, VideoClip insertedItem, long duration) {
        // Rows are read by keys 0 to size-1, so row keys are expected to run without gaps. The
        // first fitting row wins, and an empty or missing row always fits and reports the item's
        // end time. When no row fits, row and time stay -1.
        InsertCellInfo info = new InsertCellInfo();
        for (int i = 0; i < listMap.size(); i++) {
            List<VideoClip> list = listMap.get(i);
            long blankTime = 0;
            if (list != null && list.size() > 0) {
                blankTime = findFreeTime(list, insertedItem.getStartTime());
                // For a non-negative start, a -1 from findFreeTime makes this difference negative,
                // so an occupied start is skipped, while Long.MAX_VALUE fits any duration.
                // Example: start 1500, next clip at 3000, duration 1000; 1500 is not below 1000,
                // so the row is taken with time 3000.
                if (blankTime - insertedItem.getStartTime() < duration) {
                    continue;
                }
            } else {
                blankTime = insertedItem.getEndTime();
            }

            info.row = i;
            info.time = blankTime;
            break;
        }
        return info;
    }

    /**
     * A new row goes right after the existing ones, at index listMap.size(), with the item's end
     * as its free time.
     */
    private InsertCellInfo createAppendInfo(Map<Integer, List<VideoClip>> listMap, VideoClip insertedItem) {
        InsertCellInfo info = new InsertCellInfo();
        info.row = listMap.size();
        info.time = insertedItem.getEndTime();
        return info;
    }

    /**
     * Result of a placement search. Row -1 with time -1 means no row was found; otherwise time is
     * the start of the next clip, Long.MAX_VALUE for open space, or the item's end for an empty or
     * new row.
     */
    public class InsertCellInfo {
        public int row;
        public long time;

        public InsertCellInfo() {
            this.row = -1;
            this.time = -1;
        }
    }
}
