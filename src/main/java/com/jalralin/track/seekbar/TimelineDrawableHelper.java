/*
 * Lays out timeline cells around one clip and builds outline paths for them. calcItemRect finds a
 * clip's horizontal span by summing adapter cell widths outward from the snapped center view.
 * getItemRect then widens that span by half of each adjoining transition. collectVisibleItems
 * first lets fillBoundaryItems splice newly generated cells for the previous, current and next
 * clip into the shared cell list, shifting the clip-to-range map after each splice. It then walks
 * outward from the clip's rect and keys each cell by its left x in itemPositions. Both the cell
 * list and the range map are changed in place, so callers see the new indices.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.DisplayUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.config.TimelineLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TimelineDrawableHelper {

    /**
     * Maps each laid-out cell's left x to the cell, and the TreeMap keeps keys in ascending x.
     * collectVisibleItems returns this same object, so a later call overwrites what an earlier
     * caller holds. If two cells land on the same x, only the last one put is kept.
     */
    private Map<Float, CellItemInfo> itemPositions = new TreeMap<>();
    private MediaClipManager clipManager;

    public TimelineDrawableHelper(Context context) {
        clipManager = MediaClipManager.getInstance(context);
    }

    /**
     * True when the clip at index or the clip before it has a nonzero transition duration. A null
     * clip counts as zero duration, and a negative index returns false before any lookup.
     */
    boolean hasClipAround(int index) {
        if (index < 0) {
            return false;
        }
        VideoClip2 lastClip = clipManager.getClip(index - 1);
        VideoClip2 clip = clipManager.getClip(index);
        long duration1 = lastClip != null ? lastClip.getTransition().getDuration() : 0;
        long duration2 = clip != null ? clip.getTransition().getDuration() : 0;
        return duration1 != 0 || duration2 != 0;
    }

    //获取指定索引item的rect
    RectF getItemRect(CellSnapHelper snapHelper, RecyclerView recyclerView, int index) {
        // Returns calcItemRect's span for the clip, widened left by half the previous clip's
        // transition and right by half its own, each converted to pixels and then rounded. For
        // example, if the halves convert to 12.4 and 20.6 px on a 100..300 span, the result is
        // round(87.6)=88 to round(320.6)=321. Returns null when the helper, view, clip or range is
        // missing.
        if (snapHelper == null || recyclerView == null) {
            return null;
        }
        VideoClip2 clip = clipManager.getClip(index);
        VideoClip2 lastClip = clipManager.getClip(index - 1);
        if (index < 0 || clip == null) {
            return null;
        }
        RectF rectF = calcItemRect(snapHelper, recyclerView, index);
        if (rectF == null) {
            return null;
        }
        // The previous clip may be absent, so its half-transition is taken as 0. The current clip
        // is known to be non-null at this point.
        float lw = lastClip != null ? TimelineLayout.durationToPixels(lastClip.getTransition().getDuration() / 2) : 0;
        float rw = TimelineLayout.durationToPixels(clip.getTransition().getDuration() / 2);
        float lr = Math.round(rectF.left - lw);
        float rr = Math.round(rectF.right + rw);
        rectF.left = lr;
        rectF.right = rr;
        return rectF;
    }

    //生成圆角矩形path
    Path createRoundPath(RectF rect, CellItemInfo itemInfo) {
        // Each pair of lock and visibility flags picks an outline. Locked and visible puts
        // quadratic corner segments on all four corners, locked alone on the left pair, and
        // visible alone on the right pair. All corner segments use the radius computed below.
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;
        Path roundRect = new Path();
        float radius = Math.min(rect.width() / 2, 0);
        if (itemInfo.locked && itemInfo.visible) {
            roundRect.moveTo(left + radius, top);
            roundRect.lineTo(right - radius, top);
            roundRect.quadTo(right, top, right, top + radius);
            roundRect.lineTo(right, bottom - radius);
            roundRect.quadTo(right, bottom, right - radius, bottom);
            roundRect.lineTo(left + radius, bottom);
            roundRect.quadTo(left, bottom, left, bottom - radius);
            roundRect.lineTo(left, top + radius);
            roundRect.quadTo(left, top, left + radius, top);
        } else if (itemInfo.locked) {
            roundRect.moveTo(left + radius, top);
            roundRect.lineTo(right, top);
            roundRect.lineTo(right, bottom);
            roundRect.lineTo(left + radius, bottom);
            roundRect.quadTo(left, bottom, left, bottom - radius);
            roundRect.lineTo(left, top + radius);
            roundRect.quadTo(left, top, left + radius, top);
        } else if (itemInfo.visible) {
            roundRect.moveTo(left, top);
            roundRect.lineTo(right - radius, top);
            roundRect.quadTo(right, top, right, top + radius);
            roundRect.lineTo(right, bottom - radius);
            roundRect.quadTo(right, bottom, right - radius, bottom);
            roundRect.lineTo(left, bottom);
            roundRect.lineTo(left, top);
        } else {
            // With neither flag set, the whole rect is added counter-clockwise and no corner
            // segments are drawn.
            roundRect.addRect(rect, Path.Direction.CCW);
        }
        return roundRect;
    }

    //合并两个集合
    private void mergeItems(List<CellItemInfo> itemInfoList,
                            int indexToInsert,
                            List<CellItemInfo> newInfoList) {
        // Replaces a run of cells with newInfoList. It scans from two slots before indexToInsert
        // and removes each non-null, path-bearing cell that has the new head's type and an endTime
        // at least the head's. It stops at the first cell of a greater type and inserts the new
        // list at the first removed slot. If nothing matched, nothing is inserted and the new
        // cells are dropped. Null cells and cells for which hasNoPath holds are skipped, not
        // removed.
        if (itemInfoList == null || newInfoList == null || newInfoList.isEmpty()) {
            return;
        }
        CellItemInfo newHeader = newInfoList.get(0);
        int headerIndex = -1;
        // Math.max keeps the scan start at 0 when indexToInsert is below 2.
        for (int i = Math.max(0, indexToInsert - 2); i < itemInfoList.size(); i++) {
            CellItemInfo info = itemInfoList.get(i);
            if (info == null || info.hasNoPath()) {
                continue;
            }
            if (info.type == newHeader.type && info.endTime >= newHeader.endTime) {
                if (headerIndex < 0) {
                    headerIndex = i;
                }
                itemInfoList.remove(i);
                // Stepping back after remove makes sure the element shifted into slot i is also
                // checked.
                i--;
            } else if (info.type > newHeader.type) {
                break;
            }
        }
        if (headerIndex >= 0) {
            itemInfoList.addAll(headerIndex, newInfoList);
        }
    }

    //遍历indexes项，求向前（lastIndex = indexOfItem->startIndex）/向后（indexOfItem->endIndex）滑动 左右边界值
    public int sumItemHeights(AsyncListDifferAdapter adapter, CellItemInfo info, int scrollX, CellItemInfo indexInfo) {
        // Starting from scrollX, the left edge of the center cell, this returns the right edge of
        // the target cell indexInfo. Going forward, it adds the widths of cells from the center
        // through the target inclusive. Going backward, it subtracts the widths of cells strictly
        // between the target and the center. Example: center 5 at x=100 with 50-wide cells; target
        // 7 gives 100+150=250, and target 3 gives 100-50=50. A null target or adapter returns
        // scrollX unchanged, and a missing item adds nothing.
        if (indexInfo == null) {
            return scrollX;
        }
        if (adapter == null) {
            return scrollX;
        }
        int result = scrollX;
        if (indexInfo.index >= info.index) {//向后
            for (int i = info.index; i <= indexInfo.index; i++) {
                CellItemInfo itemInfo = adapter.getItem(i);
                if (itemInfo != null) {
                    result += itemInfo.width;
                }
            }
        } else {//向前
            for (int i = info.index - 1; i > indexInfo.index; i--) {
                CellItemInfo itemInfo = adapter.getItem(i);
                if (itemInfo != null) {
                    result -= itemInfo.width;
                }
            }
        }
        return result;
    }

    RectF calcItemRect(CellSnapHelper snapHelper, RecyclerView recyclerView, int index) {
        // Top and bottom come from the snapped center view. Left and right come from the clip's
        // two-entry [start, end] cell range in the adapter's clip index map. The layout manager
        // and adapter are cast, so other types throw ClassCastException. Returns null when any
        // piece is missing or the range has fewer than two entries.
        if (snapHelper == null || recyclerView == null) {
            return null;
        }
        //view的展示在屏幕怎样的位置
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //指定子view的索引，的一组indexes
        AsyncListDifferAdapter adapter = (AsyncListDifferAdapter) recyclerView.getAdapter();
        MediaClip clip = clipManager.getClip(index);
        if (adapter == null || layoutManager == null || index < 0 || clip == null) {
            return null;
        }
        Map<Integer, List<Integer>> clipGroups = adapter.getClipIndexMap();
        //处于屏幕中心的view
        View centerView = snapHelper.findSnapView(layoutManager);
        if (clipGroups == null || centerView == null) {
            return null;
        }
        int centerIndex = layoutManager.getPosition(centerView);
        RectF rectF = new RectF();
        rectF.top = centerView.getTop();
        rectF.bottom = centerView.getBottom();
        List<Integer> indexes = clipGroups.get(index);
        if (indexes != null && indexes.size() >= 2) {
            CellItemInfo centerItem = adapter.findItem(centerIndex);
            CellItemInfo itemInfo = adapter.findItem(indexes.get(0));
            CellItemInfo indexItem = adapter.findItem(indexes.get(1));
            if (centerItem == null || itemInfo == null || indexItem == null) {
                return null;
            }
            // sumItemHeights yields a right edge, so subtracting the start cell's width gives that
            // cell's left edge.
            float lx = sumItemHeights(adapter, centerItem, centerView.getLeft(), itemInfo) - itemInfo.width;
            float rx = sumItemHeights(adapter, centerItem, centerView.getLeft(), indexItem);
            rectF.left = lx;
            rectF.right = rx;
            return rectF;
        }
        return null;
    }

    //填充complexInfoList到index索引指定项
    //根据category类型插入
    //维护索引（startIndex->endIndex）
    Map<Float, CellItemInfo> collectVisibleItems(RecyclerView recyclerView,
                                                 CellSnapHelper snapHelper,
                                                 CellSourceProvider sourceProvider,
                                                 RectF indexRect,
                                                 Map<Integer, List<Integer>> clipGroups,
                                                 List<CellItemInfo> complexInfoList,
                                                 MediaClip clip,
                                                 int index, int category) {
        // Returns null on missing inputs or category -1. It also returns null when index is
        // non-negative but the clip has no two-entry range after the boundary fill. With a
        // negative index, start and end both stay 0.
        if (recyclerView == null || snapHelper == null
                || complexInfoList == null || clip == null || indexRect == null
                || category == -1) {
            return null;
        }
        int startIndex = 0, endIndex = 0;
        if (index >= 0) {
            // Boundary cells are rebuilt before the range is read, because the rebuild can grow or
            // shrink complexInfoList and shift clipGroups.
            if (category != 2) {
                //1.插入不同片段在屏幕中显示且彼此不相邻的部分项
                //2.按照category进行匹配
                fillBoundaryItems(sourceProvider, clipGroups, complexInfoList, clip, indexRect, index, category);
            }
            List<Integer> indexes = clipGroups.get(index);
            if (indexes == null || indexes.size() < 2) {
                return null;
            }
            startIndex = indexes.get(0);
            endIndex = indexes.get(1);
        }
        // The default window is [-m, W+m], where m is the larger of two thumbnail widths and the
        // padding duration in pixels, and W is the screen width. Example: W=1080 and m=200 give
        // [-200, 1280]. Category 2 widens it to [-2W, 3W].
        itemPositions.clear();
        //屏幕左侧轴
        int screenStartX = -Math.max(CellItemHelper.getThumbnailWidth() * 2,
                (int) TimelineLayout.durationToPixels(VideoClip2.PADDING_DURATION));
        //屏幕右侧轴
        int screenEndX = DisplayUtils.getScreenWidth(recyclerView.getContext()) - screenStartX;
        if (category == 2) {
            screenStartX = -2 * DisplayUtils.getScreenWidth(recyclerView.getContext());
            screenEndX = 3 * DisplayUtils.getScreenWidth(recyclerView.getContext());
        }
        // Cells after the range are placed rightward from rect.right. Range cells are placed
        // rightward from rect.left, and earlier cells leftward from rect.left down to list index
        // 1, so index 0 is never placed. Each walk stops after it passes the window edge.
        if (category == 0) {
            //indexRect right轴
            //插入[endIndex+1, CellItem.size)项至itemPositions
            float lsx = indexRect.right;
            for (int i = endIndex + 1; i < complexInfoList.size(); i++) {
                CellItemInfo itemInfo = complexInfoList.get(i);
                if (itemInfo == null
                        || itemInfo.hasNoPath()
                        || itemInfo.width == 0) {
                    continue;
                }
                // The cell is put before lsx advances, so its key is its own left edge. The cell
                // that crosses the edge is still kept.
                itemPositions.put(lsx, itemInfo);
                lsx += itemInfo.getPixelWidth();
                if (lsx > screenEndX) {
                    break;
                }
            }
            //indexRect left轴
            //插入[startIndex,endIndex]项
            lsx = indexRect.left;
            for (int i = startIndex; i <= endIndex; i++) {
                if (i >= complexInfoList.size()) {
                    continue;
                }
                CellItemInfo itemInfo = complexInfoList.get(i);
                if (itemInfo == null
                        || itemInfo.hasNoPath()
                        || itemInfo.width == 0) {
                    continue;
                }
                itemPositions.put(lsx, itemInfo);
                lsx += itemInfo.getPixelWidth();
                if (lsx > screenEndX) {
                    break;
                }
            }
            //indexRect left轴
            //插入[startIndex-1, 1]项
            lsx = indexRect.left;
            for (int i = startIndex - 1; i >= 1; i--) {
                if (i >= complexInfoList.size()) {
                    continue;
                }
                CellItemInfo itemInfo = complexInfoList.get(i);
                if (itemInfo == null
                        || itemInfo.hasNoPath()
                        || itemInfo.width == 0) {
                    continue;
                }
                // The leftward walk subtracts first, so the key is this cell's own left edge.
                lsx -= itemInfo.getPixelWidth();
                itemPositions.put(lsx, itemInfo);
                if (lsx < screenStartX) {
                    break;
                }
            }
        } else if (category == 1) {
            //indexRect right轴
            //插入[endIndex+1, CellItem.size)项
            float lsx = indexRect.right;
            for (int i = endIndex + 1; i < complexInfoList.size(); i++) {
                CellItemInfo itemInfo = complexInfoList.get(i);
                if (itemInfo == null
                        || itemInfo.hasNoPath()
                        || itemInfo.width == 0) {
                    continue;
                }
                itemPositions.put(lsx, itemInfo);
                lsx += itemInfo.getPixelWidth();
                if (lsx > screenEndX) {
                    break;
                }
            }
            //indexRect right轴
            //向左插入[endIndex, startIndex]项
            lsx = indexRect.right;
            for (int i = endIndex; i >= startIndex; i--) {
                if (i >= complexInfoList.size()) {
                    continue;
                }
                CellItemInfo itemInfo = complexInfoList.get(i);
                if (itemInfo == null
                        || itemInfo.hasNoPath()
                        || itemInfo.width == 0) {
                    continue;
                }
                lsx -= itemInfo.getPixelWidth();
                itemPositions.put(lsx, itemInfo);
                if (lsx < screenStartX) {
                    break;
                }
            }
            //indexRect left轴
            //插入[startIndex-1, 1]项
            lsx = indexRect.left;
            for (int i = startIndex - 1; i >= 1; i--) {
                if (i >= complexInfoList.size()) {
                    continue;
                }
                CellItemInfo itemInfo = complexInfoList.get(i);
                if (itemInfo == null
                        || itemInfo.hasNoPath()
                        || itemInfo.width == 0) {
                    continue;
                }
                lsx -= itemInfo.getPixelWidth();
                itemPositions.put(lsx, itemInfo);
                if (lsx < screenStartX) {
                    break;
                }
            }
        } else if (category == 3 || category == 2) {
            //indexRect left轴
            //插入[startIndex-1, 1]中屏幕内的项
            float lsx = indexRect.left;
            for (int i = startIndex - 1; i >= 1; i--) {
                if (i >= complexInfoList.size()) {
                    continue;
                }
                CellItemInfo itemInfo = complexInfoList.get(i);
                if (itemInfo == null
                        || itemInfo.hasNoPath()
                        || itemInfo.width == 0) {
                    continue;
                }
                // The edge test comes before the subtraction, so one more cell is computed past
                // the edge but is kept only if it lands inside.
                if (lsx < screenStartX) {
                    break;
                }
                lsx -= itemInfo.width;
                if (lsx > screenStartX && lsx < screenEndX){
                    itemPositions.put(lsx, itemInfo);
                }
            }

            //indexRect left轴
            //插入[startIndex, endIndex]中屏幕内的项
            lsx = indexRect.left;
            for (int i = startIndex; i <= endIndex; i++) {
                if (i >= complexInfoList.size()) {
                    continue;
                }
                CellItemInfo itemInfo = complexInfoList.get(i);
                if (itemInfo == null
                        || itemInfo.hasNoPath()
                        || itemInfo.width == 0) {
                    continue;
                }
                if (lsx > screenEndX) {
                    break;
                }
                if (lsx > screenStartX && lsx < screenEndX) {
                    itemPositions.put(lsx, itemInfo);
                }
                lsx += itemInfo.width;
            }

            //indexRect right轴
            //插入[endIndex+1, CellItem.size)中屏幕内的项
            lsx = indexRect.right;
            for (int i = endIndex + 1; i < complexInfoList.size(); i++) {
                CellItemInfo itemInfo = complexInfoList.get(i);
                if (itemInfo == null
                        || itemInfo.hasNoPath()
                        || itemInfo.width == 0) {
                    continue;
                }
                if (lsx > screenEndX) {
                    break;
                }
                if (lsx > screenStartX && lsx < screenEndX) {
                    itemPositions.put(lsx, itemInfo);
                }
                lsx += itemInfo.width;
            }
        }
        return itemPositions;
    }

    //更新复合CellItem
    //添加[startIndex, endIndex]填充项
    //更新[startIndex, endIndex]索引范围
    //对CellItemInfo->indexes.index从新赋值
    private void fillBoundaryItems(CellSourceProvider sourceProvider,
                                   Map<Integer, List<Integer>> clipGroups,
                                   List<CellItemInfo> complexInfoList,
                                   MediaClip clip, RectF indexRect,
                                   int index, int category) {
        // Runs only for categories 0, 1 and 3. It rebuilds up to three stages in order: the
        // previous clip's tail if that clip has a transition, the current clip's head and tail,
        // and the next clip's head if the current clip has a transition. A short ratio list, a
        // non-positive step or a null end cell returns at once. That skips the later stages and
        // the final renumbering.
        if (complexInfoList == null || clip == null) {
            return;
        }
        List<Integer> lastList = clipGroups.get(index - 1);//前一个区段的[startIndex, endIndex]
        List<Integer> indexes = clipGroups.get(index);//当前区段的[startIndex, endIndex]
        List<Integer> nextList = clipGroups.get(index + 1);//后一个区段的[startIndex, endIndex]
        MediaClip lastClip = clipManager.getClip(index - 1);//前一个MediaClip
        MediaClip currentClip = clipManager.getClip(index);//当前MediaClip
        MediaClip nextClip = clipManager.getClip(index + 1);//后一个MediaClip
        List<Float> ratioOffsets;//存储起始timeOffset、滑动timeOffset、起始trimmedOffset、终止trimmedOffset
        List<CellItemInfo> itemInfoList = new ArrayList<>();
        float timeOffset;//当前滑动timeOffset
        float step, lsx, rsx;//记录每一步的timeOffset偏移量、起始trimmedOffset、终止trimmedOffset
        int lastIndex = -1, count, frameCount;

        if (category == 0 || category == 1 || category == 3) {
            if (lastClip != null && lastClip.getTransition().getDuration() != 0
                    && lastList != null
                    && lastList.size() == 2) {
                //依据索引获取指定项的区段，并生成相关百分比
                ratioOffsets = sourceProvider.computeCellRatios(lastClip, index - 1, index);
                if (ratioOffsets == null || ratioOffsets.size() < 4) {
                    return;
                }
                timeOffset = ratioOffsets.get(1);
                lsx = ratioOffsets.get(2);//起始trimmedOffset
                rsx = ratioOffsets.get(3);//终止trimmedOffset
                step = timeOffset - ratioOffsets.get(0);//计算每一步的timeOffset偏移量
                if (step <= 0) {
                    return;
                }

                CellItemInfo startCellItem = complexInfoList.get(lastList.get(1));
                if (startCellItem == null) {
                    return;
                }
                //非完整图片的起始索引
                float rx = (float) Math.max(lsx, Math.floor(startCellItem.endTime / lastClip.getSpeed() / CellItemHelper.getFrameDuration()) - 2);

                // A fractional start gets its own partial cell at rx before the whole-frame cells
                // that begin at ceil(rx).
                if (rx - Math.floor(rx) != 0) {
                    CellItemInfo itemInfo = sourceProvider.createCellInfo(lastClip, index - 1, rx, lsx, rsx, step);
                    itemInfoList.add(itemInfo);
                }
                float timeIndex = (float) Math.ceil(rx);
                while (timeIndex < rsx) {
                    CellItemInfo itemInfo = sourceProvider.createCellInfo(lastClip, index - 1, timeIndex, lsx, rsx, step);
                    itemInfoList.add(itemInfo);
                    timeIndex++;
                }

                if (!itemInfoList.isEmpty()) {
                    // If the run starts exactly at lsx, its first cell is locked. Its last cell is
                    // always marked visible and gets the separator width as trimStart.
                    if (rx == lsx) {
                        itemInfoList.get(0).locked = true;
                    }
                    itemInfoList.get(itemInfoList.size() - 1).visible = true;
                    itemInfoList.get(itemInfoList.size() - 1).trimStart = CellItemHelper.getSeparatorWidth();
                }
                // The merge search starts at the later of the previous range's start and two
                // before the last cell's index, and mergeItems backs off two more.
                lastIndex = Math.max(lastList.get(0), startCellItem.index - 2);
                int beforeSize = complexInfoList.size();
                mergeItems(complexInfoList, lastIndex, itemInfoList);//合并两个集合
                // The size change, which may be negative, moves the previous clip's range end and
                // every later range.
                shiftRanges(clipGroups, index - 1, complexInfoList.size() - beforeSize);
            }
            int newIndex = -1;
            if (currentClip != null && indexes != null && indexes.size() == 2) {
                ratioOffsets = sourceProvider.computeCellRatios(currentClip, index, index);
                if (ratioOffsets == null || ratioOffsets.size() < 4) {
                    return;
                }
                timeOffset = ratioOffsets.get(1);
                lsx = ratioOffsets.get(2);
                rsx = ratioOffsets.get(3);
                step = timeOffset - ratioOffsets.get(0);
                if (step <= 0) {
                    return;
                }
                // count is the number of cells in the range now. frameCount is the number of whole
                // frames from floor(lsx) to ceil(rsx); for example, 1.5 and 6.2 give 7-1=6.
                count = indexes.get(1) - indexes.get(0) + 1;
                frameCount = (int) (Math.ceil(rsx) - Math.floor(lsx));

                //indexRect->indexEndIndex
                CellItemInfo startCellItem = complexInfoList.get(indexes.get(0));
                CellItemInfo endCellItem = complexInfoList.get(indexes.get(1));
                if (startCellItem == null || endCellItem == null) {
                    return;
                }
                // The head run goes from lsx up to two frames past the start cell's end frame,
                // clamped to [lsx, rsx]. Example: end frame 3 gives 5. With lsx 1.5 this yields a
                // locked partial cell at 1.5 and whole cells at 2, 3 and 4.
                float rx = clamp((float) (Math.floor(startCellItem.endTime / currentClip.getSpeed() / CellItemHelper.getFrameDuration()) + 2), lsx, rsx);
                itemInfoList.clear();
                if (lsx - Math.floor(lsx) != 0) {//插入非完整图片
                    CellItemInfo itemInfo = sourceProvider.createCellInfo(currentClip, index, lsx, lsx, rsx, step);
                    itemInfo.locked  = true;
                    itemInfoList.add(itemInfo);
                }
                float timeIndex = (float) Math.ceil(lsx);//整数个时间索引
                while (timeIndex < rx) {//插入完整图片
                    CellItemInfo itemInfo = sourceProvider.createCellInfo(currentClip, index, timeIndex, lsx, rsx, step);
                    itemInfoList.add(itemInfo);
                    timeIndex++;
                }
                newIndex = indexes.get(0);
                if (!itemInfoList.isEmpty()) {
                    itemInfoList.get(0).locked = true;
                    CellItemInfo itemInfo = itemInfoList.get(itemInfoList.size() - 1);
                    // The last head cell is marked visible with a separator only when the head run
                    // reaches rsx.
                    if (rx == rsx) {//当前片段包含所有图片，需要插入最后的trimmedOffset
                        itemInfo.visible = true;
                        itemInfo.trimStart = CellItemHelper.getSeparatorWidth();
                    }
                }
                //移除搜索区间内部的老项，再将itemInfoList插入到从items插入到list
                int beforeSize = complexInfoList.size();
                // insertItems swaps out the current clip's head cells, starting at the range
                // start.
                insertItems(complexInfoList, indexes.get(0), itemInfoList);//更新complexInfoList
                shiftRanges(clipGroups, index, complexInfoList.size() - beforeSize);

                // Holds the earliest splice position found so far. This stage sets it only if the
                // previous-clip stage did not.
                if (lastIndex < 0) {
                    lastIndex = newIndex;
                }
                //indexStartIndex->indexRect
                float lx = (float) Math.max(lsx, Math.floor(endCellItem.endTime / currentClip.getSpeed() / CellItemHelper.getFrameDuration()) - 2);
                itemInfoList.clear();
                if (lx - Math.floor(lx) != 0) {
                    CellItemInfo itemInfo = sourceProvider.createCellInfo(currentClip, index, lx, lsx, rsx, step);
                    itemInfoList.add(itemInfo);
                }
                timeIndex = (float) Math.ceil(lx);
                while (timeIndex < rsx) {
                    CellItemInfo itemInfo = sourceProvider.createCellInfo(currentClip, index, timeIndex, lsx, rsx, step);
                    itemInfoList.add(itemInfo);
                    timeIndex++;
                }

                if (!itemInfoList.isEmpty()) {
                    if (lx == lsx) {
                        itemInfoList.get(0).locked = true;
                    }
                    itemInfoList.get(itemInfoList.size() - 1).visible = true;
                    itemInfoList.get(itemInfoList.size() - 1).trimStart = CellItemHelper.getSeparatorWidth();
                }

                beforeSize = complexInfoList.size();
                // Estimates where the tail now begins: the end cell's index as last renumbered,
                // plus the growth frameCount - count, less 2, but not before the range start.
                // Example: 20+6-4-2=20.
                int endStartIndex = Math.max(indexes.get(0), endCellItem.index + frameCount - count - 2);
                mergeItems(complexInfoList, endStartIndex, itemInfoList);
                shiftRanges(clipGroups, index, complexInfoList.size() - beforeSize);

                if (lastIndex < 0) {
                    lastIndex = endStartIndex;
                }
            }
            // Mirrors the current clip's head run, this time for the next clip and its range.
            if (currentClip != null && currentClip.getTransition().getDuration() != 0
                    && nextClip != null
                    && nextList != null
                    && nextList.size() == 2) {
                ratioOffsets = sourceProvider.computeCellRatios(nextClip, index + 1, index);
                if (ratioOffsets == null || ratioOffsets.size() < 4) {
                    return;
                }
                timeOffset = ratioOffsets.get(1);
                lsx = ratioOffsets.get(2);
                rsx = ratioOffsets.get(3);
                step = timeOffset - ratioOffsets.get(0);
                if (step <= 0) {
                    return;
                }

                //nextIndex->indexEndIndex
                CellItemInfo startCellItem = complexInfoList.get(nextList.get(0));
                if (startCellItem == null) {
                    return;
                }
                float rx = clamp((float) (Math.floor(startCellItem.endTime / nextClip.getSpeed() / CellItemHelper.getFrameDuration()) + 2), lsx, rsx);
                itemInfoList.clear();
                if (lsx - Math.floor(lsx) != 0) {//插入非完整图片
                    CellItemInfo itemInfo = sourceProvider.createCellInfo(nextClip, index + 1, lsx, lsx, rsx, step);
                    itemInfo.locked  = true;
                    itemInfoList.add(itemInfo);
                }
                float timeIndex = (float) Math.ceil(lsx);//整数个时间索引
                while (timeIndex < rx) {//插入完整图片
                    CellItemInfo itemInfo = sourceProvider.createCellInfo(nextClip, index + 1, timeIndex, lsx, rsx, step);
                    itemInfoList.add(itemInfo);
                    timeIndex++;
                }
                newIndex = nextList.get(0);
                if (!itemInfoList.isEmpty()) {
                    itemInfoList.get(0).locked = true;
                    CellItemInfo itemInfo = itemInfoList.get(itemInfoList.size() - 1);
                    if (rx == rsx) {//当前片段包含所有图片，需要插入最后的trimmedOffset
                        itemInfo.visible = true;
                        itemInfo.trimStart = CellItemHelper.getSeparatorWidth();
                    }
                }
                //移除搜索区间内部的老项，再将itemInfoList插入到从items插入到list
                int beforeSize = complexInfoList.size();
                insertItems(complexInfoList, nextList.get(0), itemInfoList);//更新complexInfoList
                shiftRanges(clipGroups, index + 1, complexInfoList.size() - beforeSize);

                if (lastIndex < 0) {
                    lastIndex = newIndex;
                }
            }
            // Renumbers every cell so that each index field matches its list position after all
            // the splices.
            updateIndexes(lastIndex, complexInfoList);
        }
    }

    /**
     * Bounds value to [min, max]; if min > max, max wins. Example: clamp(7, 1.5, 6.2)=6.2.
     */
    private float clamp(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    /**
     * 根据indexOffset对clipGroups中indexOffset及其右侧索引项调整
     *
     * indexOffset项的结束索引及大于indexOffset的索引项索引偏移count个位置
     */

    private void shiftRanges(Map<Integer, List<Integer>> ranges, int indexOffset, int count) {
        // The range keyed indexOffset moves only its end, and every greater key moves both ends,
        // in place. Example: {0:[0,9], 1:[10,19], 2:[20,29]} shifted at 1 by 3 becomes 1:[10,22]
        // and 2:[23,32], while 0 is unchanged. A negative count moves them back.
        if (ranges == null || indexOffset < 0) {
            return;
        }
        for (int i : ranges.keySet()) {
            if (i >= indexOffset) {
                List<Integer> clipOffsets = ranges.get(i);
                if (clipOffsets != null && clipOffsets.size() == 2) {
                    clipOffsets.set(1, clipOffsets.get(1) + count);
                    if (i > indexOffset) {
                        clipOffsets.set(0, clipOffsets.get(0) + count);
                    }
                }
            }
        }
    }

    private void insertItems(List<CellItemInfo> infoList,
                             int indexToInsert,
                             List<CellItemInfo> newInfoList) {
        // Scans from indexToInsert and removes cells of the new tail's type whose endTime is at
        // most the tail's. It stops at a same-type cell that ends later or at a greater type, then
        // inserts the new list at the first removed slot. Unlike mergeItems, it compares with the
        // tail and starts at indexToInsert itself. If nothing is removed, nothing is inserted.
        if (infoList == null || newInfoList == null || newInfoList.isEmpty()) {
            return;
        }
        int index = -1;
        CellItemInfo newEnd = newInfoList.get(newInfoList.size() - 1);
        for (int i = indexToInsert; i < infoList.size(); i++) {
            CellItemInfo info = infoList.get(i);
            if (info == null || info.hasNoPath()) {
                continue;
            }
            if (info.type == newEnd.type) {
                if (info.endTime > newEnd.endTime) {
                    break;
                } else {
                    if (index < 0) {
                        index = i;
                    }
                    infoList.remove(i);
                    i--;
                }
            } else if (info.type > newEnd.type) {
                break;
            }
        }
        if (index >= 0) {
            infoList.addAll(index, newInfoList);
        }
    }

    /**
     * Assigns 0, 1, 2, ... in list order. A null entry throws NullPointerException, and a null or
     * empty list returns early.
     */
    private void updateIndexes(int startIndex, List<CellItemInfo> complexInfoList) {
        if (complexInfoList == null || complexInfoList.isEmpty()) {
            return;
        }
        int index = 0;
        for (CellItemInfo complexInfo : complexInfoList) {
            complexInfo.index = index++;
        }
    }
}
