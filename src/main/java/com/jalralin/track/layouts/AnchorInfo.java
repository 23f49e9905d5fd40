/*
 * Resolves a touch point on a track RecyclerView into the clip, row and column under it, plus the
 * rectangles used to draw and drag that clip. The constructor clamps the point and hit-tests the
 * outer row holder and the nested line list inside it. When either is missing, locateAnchor works
 * out the row from the point's height instead. It then resolves the clip from the adapter, picks a
 * fill color, and fills drawBounds and touchBounds from the cell or row rectangle. Finally
 * updateBounds widens touchBounds toward the neighbouring clips, so it must run after
 * updateDrawBounds.
 */
package com.jalralin.track.layouts;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.config.ClipDisplayHelper;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.utils.TrackUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

class AnchorInfo {

    // Bounds of the track items view
    public RectF itemBounds;
    // Bounds of selected cell item in the lined recycle view
    public RectF cellBounds;
    // Currently editing clips
    public VideoClip clip;
    // Selected row and column
    public int row = -1, column = -1;
    // Position of location anchor in the layout manager
    public int position = -1;
    // Relative location at present timeline
    public float leftPx;
    public float rightPx;

    // Padding left
    public float leftInset;
    // Padding right
    public float rightInset;
    // Rect area for drawing current clip
    public RectF drawBounds;
    // Draw bounds extended by the adjustable range
    public RectF touchBounds;
    /**
     * Set by updateBounds: prevBound is the end pixel of the previous clip in the row (0 when
     * there is none); nextBound is the next clip's start pixel, or a point past the content end.
     */
    public float prevBound = 0, nextBound = 0;
    // 可左右移动的区域
    public float widthLeft = 0.0f;
    /**
     * Both are recomputed in updateBounds as the free gap between this clip and prevBound or
     * nextBound.
     */
    public float widthRight = 0.0f;

    // RecyclerView contains current line
    public RecyclerView lineList;
    // Anchor view holder
    public RecyclerView.ViewHolder anchorHolder;
    /**
     * Holder inside lineList under the touch point; it stays null on the locateAnchor path, so
     * isComplete() is then false.
     */
    public RecyclerView.ViewHolder cellHolder;

    // Align to the end of the timeline
    public boolean alignEnd;
    public TrackColorSet colorHolder = new TrackColorSet();

    AnchorInfo(RecyclerView trackView,
                      TrackPanelAdapter adapter, float x, float y, boolean alignEnd) {
        // Clamp x to [0, width] and y to [gap, height - gap]; e.g. with width 1000, x = -20
        // becomes 0, so hit-testing never starts outside the view.
        float height = TimelineLayout.getGapWidth();
        x = Math.max(0, Math.min(x, trackView.getWidth()));
        y = Math.max(height, Math.min(y, trackView.getHeight() - height));

        this.alignEnd = alignEnd;
        anchorHolder = TrackUtils.findViewHolderAt(trackView, x, y);
        lineList = findLineList(anchorHolder);

        // No bound row view or no nested line list: fall back to arithmetic row lookup, which may
        // also set clip and column.
        if (anchorHolder == null || lineList == null) {
            locateAnchor(trackView, adapter, x, y);
        } else {
            // Translate the point into the line list's coordinates by removing the row item view's
            // left/top offset.
            cellHolder = TrackUtils.findViewHolderAt(lineList, x - anchorHolder.itemView.getLeft(),
                    y - anchorHolder.itemView.getTop());
            row = computeRow(trackView);
            column = cellHolder != null ? cellHolder.getLayoutPosition() : -1;
            position = anchorHolder.getLayoutPosition();
            itemBounds = toRectF(anchorHolder.itemView);

            if (cellHolder != null) {
                cellBounds = TrackUtils.calculateLineItemRect(adapter,
                        lineList, cellHolder, row, column);
            }

            if (cellBounds != null && itemBounds != null) {
                // cellBounds comes back relative to the row, so shifting it by the row's top puts
                // it in trackView coordinates like itemBounds.
                cellBounds.offset(0, itemBounds.top);
            }
        }

        drawBounds = new RectF();
        touchBounds = new RectF();

        // locateAnchor may already have resolved the clip by x position; only look it up by
        // row/column otherwise.
        if (clip == null) {
            clip = adapter.getClipAt(row, column);
        }
        // A fixed semi-transparent color is used when no clip was found.
        colorHolder.setColor(clip != null ? ClipDisplayHelper.getClipColor(trackView.getContext(), clip)
                : Color.parseColor("#80FD3A81"));

        updateDrawBounds(adapter);
        updateBounds(adapter, false);
    }

    void releaseScrollListeners() {
        if (lineList != null) {
            lineList.clearOnScrollListeners();
        }
    }

    boolean isComplete() {
        return clip != null && row != -1 && column != -1
                && cellHolder != null && cellBounds != null;
    }

    boolean isViewBound() {
        return anchorHolder != null && lineList != null && itemBounds != null;
    }

    @Override
    public String toString() {
        return "row=" + row + ", column=" + column + ", position=" + position;
    }

    /**
     * isReversedView returns false, so the row is the holder's layout position; the reversed
     * branch counts rows from the adapter's end.
     */
    private int computeRow(RecyclerView trackView) {
        if (isReversedView(trackView)) {
            // Get the line from the reversed track view
            RecyclerView.Adapter<?> adapter = trackView.getAdapter();
            return adapter != null ? adapter.getItemCount() - 1 - anchorHolder.getLayoutPosition() : -1;
        } else {
            return anchorHolder.getLayoutPosition();
        }
    }

    /**
     * Neighbours are looked up at column ± 1 unless more is true, which leaves prevBound at 0 and
     * always takes the end-of-timeline branch for nextBound. rightPx receives the clip's start
     * pixel and leftPx its end pixel.
     */
    void updateBounds(TrackPanelAdapter adapter, boolean more) {
        if (clip == null) {
            return;
        }

        VideoClip prevClip = more ? null : adapter.getClipAt(row, column - 1);
        VideoClip nextClip = more ? null : adapter.getClipAt(row, column + 1);

        prevBound = prevClip != null ? adapter.getPixelsForDuration(prevClip.getEndTime()) : 0.0f;

        if (nextClip == null) {
            long maxDuration = adapter.getTotalDuration();
            float maxPx = adapter.getScrollableWidth();

            // A clip starting within the total duration may extend to the content end plus its own
            // width (alignEnd) or the scrollable width; e.g. 1000px of content and 500px
            // scrollable gives nextBound 1500. A clip starting beyond the total uses its own end
            // plus the scrollable width.
            if (clip.getStartTime() <= maxDuration) {
                nextBound = adapter.getPixelsForDuration(adapter.getTotalDuration()) +
                        (alignEnd ? TimelineLayout.getClipWidthPx(clip) : maxPx);
            } else {
                nextBound = adapter.getPixelsForDuration(clip.getEndTime()) + maxPx;
            }
        } else {
            nextBound = adapter.getPixelsForDuration(nextClip.getStartTime());
        }

        rightPx = adapter.getPixelsForDuration(clip.getStartTime());
        leftPx = adapter.getPixelsForDuration(clip.getEndTime());

        // E.g. previous clip ending at 300px and this clip starting at 400px gives widthLeft =
        // 100.
        widthLeft = rightPx - prevBound;
        widthRight = nextBound - leftPx;

        // Audio clips can only grow back by the trimmed material, so insets are capped by
        // cutStartTime and by duration - cutEndTime; other clips may take the whole free gap.
        if (clip instanceof AudioClip) {
            leftInset = Math.min(widthLeft, adapter.getPixelsForDuration(clip.cutStartTime));
            rightInset = Math.min(widthRight, adapter.getPixelsForDuration(((AudioClip) clip).duration - clip.cutEndTime));
            // These only add to touchBounds; updateDrawBounds is what resets it to drawBounds.
            touchBounds.left -= adapter.getPixelsForDuration(clip.cutStartTime);
            touchBounds.right += adapter.getPixelsForDuration(((AudioClip) clip).duration - clip.cutEndTime);
        } else {
            leftInset = widthLeft;
            rightInset = widthRight;
            touchBounds.left -= widthLeft;
            touchBounds.right += widthRight;
        }
    }

    /**
     * Starts from the cell rectangle, or from the row rectangle shrunk by half the track height
     * top and bottom. The vertical offset is getPixelsPerMicrosecond() when alignEnd, else 0. With
     * neither rectangle both bounds stay empty.
     */
    private void updateDrawBounds(TrackPanelAdapter adapter) {
        float weight = alignEnd ? adapter.getPixelsPerMicrosecond() : 0;
        if (cellBounds != null) {
            drawBounds.set(cellBounds);
            drawBounds.offset(0, weight);
            touchBounds.set(drawBounds);
        } else if (itemBounds != null) {
            drawBounds.set(itemBounds);
            drawBounds.inset(0, adapter.getTrackHeight() / 2.0f);
            drawBounds.offset(0, weight);
            touchBounds.set(drawBounds);
        }
    }

    /**
     * A FixedGridLayoutManager is treated as bottom-up; any other manager that isn't a reversed
     * LinearLayoutManager is not.
     */
    private boolean isReverseLayout(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).getReverseLayout();
        } else if (manager instanceof FixedGridLayoutManager) {
            return true;
        }

        return false;
    }
    /**
     * Row height comes from getContentEndX(). For a reversed layout, y is measured from the
     * bottom; e.g. height 600, row height 100, y = 150 gives reverseY 450, row 4, rowTop = 600 -
     * 500 = 100. Unreversed, the same y gives row 1 and rowTop 100. targetRow only feeds the log
     * line.
     */
    private void locateAnchor(RecyclerView trackView, TrackPanelAdapter adapter, float x, float y) {
        RecyclerView.LayoutManager manager = trackView.getLayoutManager();

        float trackHeightWithOffset = adapter.getContentEndX();
        float reverseY = reverseCoordinate(trackView.getHeight(), y, isReverseLayout(manager));
        float targetRow = y / trackHeightWithOffset;
        row = (int) (reverseY / trackHeightWithOffset);
        float rowTop = isReverseLayout(manager) ? trackView.getHeight() - (row + 1) * trackHeightWithOffset
                : row * trackHeightWithOffset;
        itemBounds = new RectF(0.0f, rowTop, trackView.getWidth(), rowTop + trackHeightWithOffset);

        // The clip is found by its x position in the row; without a clip, column stays -1.
        clip = adapter.getClipAtPosition(row, x);
        if (clip != null) {
            column = clip.column;
        }
        AppLogger.logError("AnchorInfo", "mTrackItemViewBounds=" + itemBounds + ", y=" + y
                + ", trackHeightWithOffset=" + trackHeightWithOffset + ", mRow=" + row
                + ", reverseY=" + reverseY + ", targetRow=" + targetRow);
    }

    private RecyclerView findLineList(RecyclerView.ViewHolder holder) {
        // The nested line list is looked up by R.id.recycler_line_list; a null holder or missing
        // view yields null and triggers locateAnchor.
        return holder != null ? (RecyclerView) holder.itemView.findViewById(R.id.recycler_line_list)
                : null;
    }

    private RectF toRectF(View view) {
        return view != null ? new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom())
                : null;
    }

    private float reverseCoordinate(float height, float p, boolean reversed) {
        return reversed ? height - p : p;
    }

    private boolean isReversedView(RecyclerView trackView) {
        return false;
    }

}
