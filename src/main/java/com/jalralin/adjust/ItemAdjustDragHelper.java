/*
 * Lets the user drag the edges of the selected grid cell to resize it together with every
 * neighbouring cell that shares that edge. draw paints a handle at each edge that GridSnapUtil
 * reports as movable and stores its hit rectangle. onTouchDown maps the touch and stores the
 * chosen handle in mDragMode, onMove turns each move into a new edge position for one of four snap
 * methods, and onTouchUp clears the mode. The snap methods share mAlignedItems, which is filled on
 * the first move of a gesture with the cells linked to the dragged edge and reused until the next
 * touch down clears it. Each accepted move rewrites the outline points of those cells and rebuilds
 * their masks and image transforms through applyAdjustments.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import com.jalralin.baseutils.geometry.TransformInfo;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.settings.AppSettings;
import com.jalralin.settings.DrawableIds;
import com.jalralin.bitmap.TemplateChecker;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.graphicproc.graphicsitems.PolygonMask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ItemAdjustDragHelper {
    private static final String TAG = "ItemAdjustDragHelper";

    /**
     * Smallest gap allowed, in mask-point units, between a moved corner and the partner corner it
     * is measured against. A smaller gap makes the snap methods stop and report true.
     */
    private static final float MAX_OFFSET = 12.0f;

    /**
     * Handle identifiers stored in mDragMode. Only one is held at a time, and 1 << 4 (16) is used
     * throughout as the value for no handle.
     */
    private static final int HANDLE_LEFT = 1;
    private static final int HANDLE_TOP = 1 << 2;
    private static final int HANDLE_RIGHT = 1 << 1;
    private static final int HANDLE_BOTTOM = 1 << 3;

    private Context mContext;
    private GraphicItemManager mItemManager;
    private Bitmap mHorizontalHandle;
    private Bitmap mVerticalHandle;
    /**
     * Starts as 16, the no-handle value, so moves are ignored until checkDragMode picks a handle.
     */
    private int mDragMode = 1 << 4;
    /**
     * Read from ItemTypeUtils on each touch down and passed to initMask whenever masks are
     * rebuilt.
     */
    private float mOffsetX;
    private float mOffsetY;
    /**
     * Layout size of the grid container, captured on touch down. It bounds the move coordinates
     * that are accepted, and it is the divisor that turns mapped touch positions into the
     * percentage values written into mask points.
     */
    private int mContainerWidth;
    private int mContainerHeight;
    /**
     * Cells moved by the current gesture. It is emptied on touch down, filled by the first snap
     * call of the gesture and reused by later moves.
     */
    private HashSet<GridImageItem> mAlignedItems = new HashSet<>();
    private boolean mEnabled = true;

    /**
     * Set by the draw methods on every frame; checkDragMode only tests a handle's rectangle while
     * its flag is true.
     */
    private boolean mLeftHandleVisible = false;
    private boolean mTopHandleVisible = false;
    private boolean mRightHandleVisible = false;
    private boolean mBottomHandleVisible = false;

    /**
     * Hit rectangles of the handles as last drawn, in the coordinates before the canvas scale is
     * applied.
     */
    private RectF mLeftRect = new RectF();
    private RectF mTopRect = new RectF();
    private RectF mRightRect = new RectF();
    private RectF mBottomRect = new RectF();

    /**
     * Factory for the helper; the constructor throws IllegalArgumentException for a null context.
     */
    public static ItemAdjustDragHelper create(Context context) {
        return new ItemAdjustDragHelper(context);
    }

    private ItemAdjustDragHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context may not be null");
        }

        mContext = context;
        mItemManager = GraphicItemManager.getInstance(context);
        // Both handle bitmaps are decoded from the same drawable. If either decode gives null,
        // isAdjustable returns false and no handle is drawn.
        mHorizontalHandle = BitmapUtils.decodeResource(context.getResources(), DrawableIds.dragHandle);
        mVerticalHandle = BitmapUtils.decodeResource(context.getResources(), DrawableIds.dragHandle);

    }

    /**
     * Chooses the handle under a touch-down point, stores it in mDragMode and returns whether one
     * was hit. Without a grid container the mode is reset to 16 and false is returned.
     */
    private boolean checkDragMode(MotionEvent e) {
        GridContainerItem item = mItemManager.getGridContainerItem();
        boolean adjustmentMakeSense = ItemTypeUtils.isGridContainerItem(item);
        if (!adjustmentMakeSense) {
            mDragMode = 1 << 4;
            return false;
        }
        // The hit boxes were stored before the canvas scale, so the touch is mapped with the
        // container's outerBorderScale before testing.
        float[] point = GridSnapUtil.mapScaledPoint(item.getLayoutWidth(), item.getLayoutHeight(), item.getOuterBorderScale(), e.getX(), e.getY());
        // Handles are tested in the order left, top, right, bottom, so where rectangles overlap
        // the earlier one wins.
        if (mLeftHandleVisible && mLeftRect.contains(point[0], point[1])) {
            AppLogger.logError(TAG, "drag left:" + HANDLE_LEFT);
            mDragMode = HANDLE_LEFT;
            return true;
        } else if (mTopHandleVisible && mTopRect.contains(point[0], point[1])) {
            AppLogger.logError(TAG, "drag top:" + HANDLE_TOP);
            mDragMode = HANDLE_TOP;
            return true;
        } else if (mRightHandleVisible && mRightRect.contains(point[0], point[1])) {
            AppLogger.logError(TAG, "drag right:" + HANDLE_RIGHT);
            mDragMode = HANDLE_RIGHT;
            return true;
        } else if (mBottomHandleVisible && mBottomRect.contains(point[0], point[1])) {
            AppLogger.logError(TAG, "drag bottom:" + HANDLE_BOTTOM);
            mDragMode = HANDLE_BOTTOM;
            return true;
        } else {
            mDragMode = 1 << 4;
            return false;
        }
    }

    /**
     * Handles one move event for the drag chosen at touch down and reports whether it consumed the
     * event. It returns false when no image cell is selected or no handle is active, so the caller
     * can handle the event itself.
     */
    public boolean onMove(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        int index = MotionEventCompat.getActionMasked(e);
        GridImageItem item = mItemManager.getSelectedGridImageItem();
        if (item != null && mDragMode != 1 << 4) {
            // A move at or beyond the container border is consumed but not applied, so the edge
            // stays at its last accepted position instead of following the finger outside the
            // layout.
            if ((x <= 0 || x >= mContainerWidth || y <= 0 || y >= mContainerHeight)) {
                return true;
            }
            ItemTypeUtils.sEnabled = true;
            // Other actions that arrive while a drag is active, for example a second pointer going
            // down, are consumed without changing any cell.
            if (index != MotionEvent.ACTION_MOVE || mDragMode == 1 << 4) {
                return true;
            }

            // applyDrag returns true when a cell would shrink below MAX_OFFSET. The event is still
            // consumed here as long as a handle mode is set.
            boolean adjusted = applyDrag(item, e);
            if (adjusted) {
                if (mDragMode == (1 << 4)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the container's cells, or null when there is no container.
     */
    private List<GridImageItem> getGroupItems() {
        ItemGroup group = mItemManager.getGridContainerItem();
        List<GridImageItem> items = null;
        if (group != null) {
            items = group.getItems();
        }
        return items;
    }

    /**
     * Ends the gesture on ACTION_UP and returns true only if a handle was active, so the caller
     * knows whether this helper owned the gesture. The cached cell set is not cleared here; the
     * next touch down clears it.
     */
    public boolean onTouchUp(MotionEvent e) {
        int action = MotionEventCompat.getActionMasked(e);
        boolean adjusted = false;
        if (action == MotionEvent.ACTION_UP && mDragMode != (1 << 4)) {
            mDragMode = 1 << 4;
            adjusted = true;
        }
        return adjusted;
    }

    /**
     * Moves a vertical edge sideways. The third argument is the edge's current x and the fourth is
     * the new x, both on the mask-point scale; start and end are the live corner objects of the
     * dragged edge. The method returns true and stops early when a moved corner comes within
     * MAX_OFFSET of its partner; otherwise it writes the new outlines and rebuilds the masks.
     */
    private boolean snapToVertical(PointF pointSnapStart, PointF pointSnapEnd, float vX, float vY) {
        // The set of cells is worked out only on the first move of a gesture; later moves reuse
        // it, so cells that become aligned during the drag are not picked up.
        if (mAlignedItems.size() == 0) {
            // Counts, for each y value, how many corners of all cells lie on the current edge
            // line. A count of four marks a place where four corners meet on the line.
            HashMap<Float, Integer> snappedPointMap = new HashMap<>();
            List<GridImageItem> items = getGroupItems();
            for (GridImageItem gridImageItem : items) {
                PolygonMask polygonMask = gridImageItem.getMaskShape();
                for (PointF point : polygonMask.getPoints()) {
                    // A point within half a unit of the line counts as on it, which allows for
                    // float rounding in the stored outlines.
                    if (Math.abs(point.x - vX) < 0.5f) {
                        mAlignedItems.add(gridImageItem);
                        if (snappedPointMap.containsKey(point.y)) {
                            int counts = snappedPointMap.get(point.y);
                            snappedPointMap.put(point.y, ++counts);
                        } else {
                            snappedPointMap.put(point.y, 1);
                        }
                    }
                }
            }
            // Keeps only the cells connected to the dragged edge. Starting from the edge's two
            // corners, a cell joins when any of its corners lies within half a unit of a known
            // point, and then all of its corners become known points. For example, with cells A, B
            // and C stacked along the line and the drag on A, A joins first, its lower corners
            // pull in B, and B's corners pull in C.
            HashSet<GridImageItem> relativeItems = new HashSet<>();
            HashSet<PointF> relativeSnapPoints = new HashSet<>();
            relativeSnapPoints.add(pointSnapStart);
            relativeSnapPoints.add(pointSnapEnd);
            // Number of candidates on the line. The loop stops once that many cells are linked, or
            // when a pass links nothing new.
            int itemsWithLinkedItems = mAlignedItems.size();
            int linkedCountPrev, linkedCountCurr;
            do {
                linkedCountPrev = relativeItems.size();
                for (GridImageItem gridImageItem : mAlignedItems) {
                    PolygonMask gridImageMask = gridImageItem.getMaskShape();
                    boolean sameNumberPairs = false;
                    for (PointF pointF : gridImageMask.getPoints()) {
                        if (!sameNumberPairs) {
                            for (PointF pair : relativeSnapPoints) {
                                if (Math.abs(pointF.x - pair.x) < 0.5f && Math.abs(pointF.y - pair.y) < 0.5f) {
                                    relativeItems.add(gridImageItem);
                                    sameNumberPairs = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (sameNumberPairs) {
                        relativeSnapPoints.addAll(gridImageMask.getPoints());
                    }
                }
                linkedCountCurr = relativeItems.size();
                // Linked cells are dropped from the candidates so a later pass does not visit them
                // again; relativeItems keeps them.
                mAlignedItems.removeAll(relativeItems);
            } while (linkedCountCurr != itemsWithLinkedItems && linkedCountPrev != linkedCountCurr);

            // The connected set replaces the candidates and becomes the cache for the rest of the
            // gesture.
            mAlignedItems = relativeItems;
            Set<Float> pointYSet = snappedPointMap.keySet();
            Iterator<Float> iterator = pointYSet.iterator();
            while (iterator.hasNext()) {
                float y = iterator.next();
                int count = snappedPointMap.get(y);
                // At a y where four corners meet, the edge may continue past the junction into
                // other cells. The removals below drop cells that reach beyond the junction, so
                // the drag stops at the nearest junction above the start corner or below the end
                // corner.
                if (count == 4) {
                    for (float otherY : pointYSet) {
                        // For a junction at or above the start corner, every cell whose mask is
                        // not valid and that has a corner at a smaller y than the junction is
                        // removed. The next block mirrors this for junctions at or below the end
                        // corner.
                        if (y <= pointSnapStart.y && otherY < y) {
                            Iterator<GridImageItem> i = mAlignedItems.iterator();
                            HashSet<GridImageItem> toRemove = new HashSet<>();
                            while (i.hasNext()) {
                                GridImageItem gridImageItem = i.next();
                                PolygonMask polygonMask = gridImageItem.getMaskShape();
                                if (!polygonMask.isValid()) {
                                    for (PointF pointF : polygonMask.getPoints()) {
                                        if (Math.abs(pointF.y - otherY) < 0.5f) {
                                            toRemove.add(gridImageItem);
                                            break;
                                        }
                                    }
                                }
                            }
                            mAlignedItems.removeAll(toRemove);
                        }
                        if (y >= pointSnapEnd.y && otherY > y) {
                            Iterator<GridImageItem> i = mAlignedItems.iterator();
                            HashSet<GridImageItem> toRemove = new HashSet<>();
                            while (i.hasNext()) {
                                GridImageItem gridImageItem = i.next();
                                PolygonMask polygonMask = gridImageItem.getMaskShape();
                                if (!polygonMask.isValid()) {
                                    for (PointF pointF : polygonMask.getPoints()) {
                                        if (Math.abs(pointF.y - otherY) < 0.5f) {
                                            toRemove.add(gridImageItem);
                                            break;
                                        }
                                    }
                                }
                            }
                            mAlignedItems.removeAll(toRemove);
                        }
                    }
                }
            }
        }

        // Applies the new x to each cached cell. Any corner on the old line is moved to the new x
        // along the edge that joins it to its paired corner; corners 0 and 1 are paired, as are
        // corners 2 and 3.
        for(GridImageItem gridImage :mAlignedItems){
            PolygonMask polygon = gridImage.getMaskShape();
            // The edits are made on the list from copyPoints and reach the mask only through
            // setOutlinePoints below, once every corner of the cell has been checked.
            List<PointF> points = polygon.copyPoints();
            PointF tl = points.get(0);
            PointF tr = points.get(1);
            PointF bl = points.get(2);
            PointF br = points.get(3);
            // The line test uses the corner's value from before the clamp. The first corner that
            // ends up too close ends the whole call with true, which skips setOutlinePoints for
            // this cell and applyAdjustments for the whole set.
            if (Math.abs(tl.x - vX) < 0.5f && clampXToLine(tl, tr, vY)) {
                return true;
            }
            if (Math.abs(tr.x - vX) < 0.5f && clampXToLine(tr, tl, vY)) {
                return true;
            }
            if (Math.abs(bl.x - vX) < 0.5f && clampXToLine(bl, br, vY)) {
                return true;
            }
            if (Math.abs(br.x - vX) < 0.5f && clampXToLine(br, bl, vY)) {
                return true;
            }
            polygon.setOutlinePoints(points);
        }
        // Rebuilds masks and image transforms for every cell in the set once all of their outlines
        // are written.
        applyAdjustments(mAlignedItems);
        return false;
    }

    /**
     * Starts a gesture. It refuses layout index 0 and templates marked as not supporting
     * adjustment, records the container size, and on ACTION_DOWN clears the cached set and picks
     * the handle. It returns true only when a handle was hit.
     */
    public boolean onTouchDown(MotionEvent e) {
        int selectionId = mItemManager.getLayoutIndex();
        if (selectionId == 0) {
            return false;
        }
        if (TemplateChecker.isAdjustUnsupported(AppSettings.getTemplateDrawableId(mContext, mItemManager.getLayoutIndex()))) {
            AppLogger.logError(TAG, "The template is not supported adjust drag!");
            return false;
        }
        BaseItem container = mItemManager.getGridContainerItem();
        // Without a container, the size from the previous gesture stays in place.
        if (container != null) {
            mContainerWidth = container.getLayoutWidth();
            mContainerHeight = container.getLayoutHeight();
        }
        int action = MotionEventCompat.getActionMasked(e);
        boolean adjustmentMakeSense = false;
        if (action == MotionEvent.ACTION_DOWN) {
            float x = e.getX();
            float y = e.getY();
            // Clearing here makes the first move of the new gesture rebuild the set of linked
            // cells.
            mAlignedItems.clear();
            long currentDownTime = System.currentTimeMillis();

            // The offsets are read once per gesture and used by every applyAdjustments call until
            // the next touch down.
            mOffsetX = ItemTypeUtils.getFallbackOffset(mContext);
            mOffsetY = ItemTypeUtils.getBorderOffset(mContext);

            adjustmentMakeSense = checkDragMode(e);
        }
        return adjustmentMakeSense;
    }

    /**
     * Moves a top or bottom edge that is neither horizontal nor vertical. The edge lies on y = a·x
     * + b0 in mask-point units, and newB is the intercept of the parallel line through the touch,
     * so the edge keeps its slope and slides. Selecting, linking and junction handling follow
     * snapToVertical, apart from the differences noted below.
     */
    private boolean snapToSlantedLine(PointF start, PointF end, float a, float b0, float newB) {
        PointF pointStart = start;
        PointF pointEnd = end;

        if (mAlignedItems.size() == 0) {
            HashMap<Float, Integer> snappedPointMap = new HashMap<>();
            List<GridImageItem> items = getGroupItems();
            for (GridImageItem gridImageItem : items) {
                int count = 0;
                PolygonMask polygonMask = gridImageItem.getMaskShape();
                for (PointF point : polygonMask.getPoints()) {
                    // A corner is on the line when its y is within half a unit of the line's y at
                    // that corner's x.
                    float predictY = point.x * a + b0;
                    if (Math.abs(point.y - predictY) < 0.5f) {
                        count++;
                        // A cell becomes a candidate only when at least two of its corners are on
                        // the line, so a cell that touches the line at a single corner is left
                        // out. Adding it at exactly the second corner adds it only once.
                        if (count == 2) {
                            mAlignedItems.add(gridImageItem);
                        }
                        if (snappedPointMap.containsKey(point.y)) {
                            int counts = snappedPointMap.get(point.y);
                            snappedPointMap.put(point.y, ++counts);
                        } else {
                            snappedPointMap.put(point.y, 1);
                        }
                    }
                }
            }

            HashSet<GridImageItem> relativeItems = new HashSet<>();
            HashSet<PointF> relativeSnapPoints = new HashSet<>();
            relativeSnapPoints.add(start);
            relativeSnapPoints.add(end);
            int itemsWithLinkedItems = mAlignedItems.size();
            int linkedCountPrev, linkedCountCurr;
            do {
                linkedCountPrev = relativeItems.size();
                for (GridImageItem gridImageItem : mAlignedItems) {
                    PolygonMask gridImageMask = gridImageItem.getMaskShape();
                    boolean sameNumberPairs = false;
                    for (PointF pointF : gridImageMask.getPoints()) {
                        if (!sameNumberPairs) {
                            for (PointF pair : relativeSnapPoints) {
                                if (Math.abs(pointF.x - pair.x) < 0.5f && Math.abs(pointF.y - pair.y) < 0.5f) {
                                    relativeItems.add(gridImageItem);
                                    sameNumberPairs = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (sameNumberPairs) {
                        relativeSnapPoints.addAll(gridImageMask.getPoints());
                    }
                }
                linkedCountCurr = relativeItems.size();
                mAlignedItems.removeAll(relativeItems);
            } while (linkedCountCurr != itemsWithLinkedItems && linkedCountPrev != linkedCountCurr);

            mAlignedItems = relativeItems;

            Set<Float> pointYSet = snappedPointMap.keySet();
            Iterator<Float> iterator = pointYSet.iterator();
            // The junction checks need the start to be above the end, so the two ends are swapped
            // when start has the larger y.
            if (start.y > end.y) {
                pointStart = end;
                pointEnd = start;
            }
            while (iterator.hasNext()) {
                float y = iterator.next();
                int count = snappedPointMap.get(y);
                if (count == 4) {
                    for (float otherY : pointYSet) {
                        if (y <= pointStart.y && otherY < y) {
                            Iterator<GridImageItem> i = mAlignedItems.iterator();
                            HashSet<GridImageItem> toRemove = new HashSet<>();
                            while (i.hasNext()) {
                                GridImageItem gridImageItem = i.next();
                                for (PointF pointF : gridImageItem.getMaskShape().getPoints()) {
                                    // Unlike the axis-aligned variants, removal here needs an
                                    // exact float match of y and does not consult isValid.
                                    if (pointF.y == otherY) {
                                        toRemove.add(gridImageItem);
                                        break;
                                    }
                                }
                            }
                            mAlignedItems.removeAll(toRemove);
                        }
                        if (y >= pointEnd.y && otherY > y) {
                            Iterator<GridImageItem> i = mAlignedItems.iterator();
                            HashSet<GridImageItem> toRemove = new HashSet<>();
                            while (i.hasNext()) {
                                GridImageItem gridImageItem = i.next();
                                for (PointF pointF : gridImageItem.getMaskShape().getPoints()) {
                                    if (pointF.y == otherY) {
                                        toRemove.add(gridImageItem);
                                        break;
                                    }
                                }
                            }
                            mAlignedItems.removeAll(toRemove);
                        }
                    }
                }
            }
        }
        // Each corner on the old line is moved to the point where its edge toward the corner at
        // the other index of its pair meets the new line. The pairs are 0 with 3 and 1 with 2.
        for (GridImageItem gridImage : mAlignedItems) {
            PolygonMask polygon = gridImage.getMaskShape();
            List<PointF> points = polygon.copyPoints();
            PointF tl = points.get(0);
            PointF tr = points.get(1);
            PointF bl = points.get(2);
            PointF br = points.get(3);

            // projectOntoSlope measures the remaining gap in y, which fits an edge that moves up
            // or down.
            if (Math.abs(tl.y - (tl.x * a + b0)) < 0.5f && projectOntoSlope(tl, br, a, newB)) {
                return true;
            }
            if (Math.abs(tr.y - (tr.x * a + b0)) < 0.5f && projectOntoSlope(tr, bl, a, newB)) {
                return true;
            }
            if (Math.abs(bl.y - (bl.x * a + b0)) < 0.5f && projectOntoSlope(bl, tr, a, newB)) {
                return true;
            }
            if (Math.abs(br.y - (br.x * a + b0)) < 0.5f && projectOntoSlope(br, tl, a, newB)) {
                return true;
            }
            polygon.setOutlinePoints(points);
        }
        applyAdjustments(mAlignedItems);
        return false;
    }

    /**
     * Turns a move event into a new position for the active edge and dispatches on the edge's
     * shape. Axis-aligned edges go to snapToVertical or snapToHorizontal with a single coordinate,
     * and slanted edges go to the slope variants with a new intercept. It returns the snap
     * method's result, where true means a cell reached the minimum size.
     */
    private boolean applyDrag(GridImageItem item, MotionEvent e) {
        final PolygonMask poly = item.getMaskShape();
        final RectF rect = item.getMaskRect();
        // These are the mask's own point objects. They are passed to the snap methods as edge
        // endpoints and seed the linking step there.
        List<PointF> points = poly.getPoints();
        boolean adjustmentMakeSense = false;

        // As read here, the corner order is left-top, right-top, right-bottom, left-bottom.
        PointF pointLT = points.get(0);
        PointF pointRT = points.get(1);
        PointF pointRB = points.get(2);
        PointF pointLB = points.get(3);

        float m = item.getOuterBorder();

        float _row_count = item.getRowCount();
        float _column_count = item.getColumnCount();
        float[] mapped;
        float mappedY;
        int offsetY = -2;
        switch (mDragMode) {
            case HANDLE_LEFT:
                // For a side edge only the touch x matters, so y is pinned to the vertical centre
                // of the mask rect before mapping. The top and bottom cases do the reverse, using
                // the horizontal centre.
                mapped = GridSnapUtil.mapScaledPoint(_row_count, _column_count, m, e.getX(), rect.top + rect.height() / 2);
                mappedY = mapped[1];
                float boundaryY0 = rect.left;
                if (mapped[0] < boundaryY0) {
                    offsetY = -1;
                } else if (mapped[0] == boundaryY0) {
                    offsetY = 0;
                } else {
                    offsetY = 1;
                }
                // The slope is computed before the zero tests. When the edge is vertical the slope
                // is infinite, but the straight snap is taken in that case, so the value is not
                // used.
                float a0 = (pointLT.y - pointLB.y) / (pointLT.x - pointLB.x);
                if ((pointLT.x - pointLB.x) == 0 || (pointLT.y - pointLB.y) == 0) {
                    // Converts the mapped x into a percentage of the container width; for example,
                    // x = 270 in a container 1080 wide gives 25.
                    float vX = mapped[0] * 100.0f / mContainerWidth;
                    adjustmentMakeSense = snapToVertical(pointLT, pointLB, pointLT.x, vX);
                } else {
                    // New intercept of the line with slope a0 through the touch point, in
                    // percentages. With the touch at 40% of the width and 50% of the height and a0
                    // = 0.5, it is 50 − 40·0.5 = 30.
                    adjustmentMakeSense = snapToSlantedEdge(pointLT, pointLB, a0, pointLT.y - a0 * pointLT.x, mappedY * 100.0f / mContainerHeight - mapped[0] * 100.0f / mContainerWidth * a0);
                }
                break;
            case HANDLE_RIGHT:
                // The right edge uses corners 1 and 2 and otherwise works like the left case.
                mapped = GridSnapUtil.mapScaledPoint(_row_count, _column_count, m, e.getX(), rect.top + rect.height() / 2);
                mappedY = mapped[1];
                float boundaryY = rect.right;
                if (mapped[0] < boundaryY) {
                    offsetY = -1;
                } else if (mapped[0] == boundaryY) {
                    offsetY = 0;
                } else {
                    offsetY = 1;
                }
                float a1 = (pointRT.y - pointRB.y) / (pointRT.x - pointRB.x);
                if ((pointRT.x - pointRB.x) == 0 || (pointRT.y - pointRB.y) == 0) {
                    float vX = mapped[0] * 100.0f / mContainerWidth;
                    adjustmentMakeSense = snapToVertical(pointRT, pointRB, pointRT.x, vX);
                } else {
                    adjustmentMakeSense = snapToSlantedEdge(pointRT, pointRB, a1, pointRT.y - a1 * pointRT.x, mappedY * 100.0f / mContainerHeight - mapped[0] * 100.0f / mContainerWidth * a1);
                }
                break;
            case HANDLE_TOP:
                mapped = GridSnapUtil.mapScaledPoint(_row_count, _column_count, m, rect.left + rect.width() / 2, e.getY());
                mappedY = mapped[1];
                float boundaryX2 = rect.top;
                if (mapped[1] < boundaryX2) {
                    offsetY = -1;
                } else if (mapped[1] == boundaryX2) {
                    offsetY = 0;
                } else {
                    offsetY = 1;
                }
                // The top edge runs from corner 0 to corner 1. When it is horizontal it goes to
                // snapToHorizontal with its current y and the new y as a percentage of the
                // container height.
                float a2 = (pointRT.y - pointLT.y) / (pointRT.x - pointLT.x);
                if ((pointRT.x - pointLT.x) == 0 || (pointRT.y - pointLT.y) == 0) {
                    float vY = mapped[1] * 100.0f / mContainerHeight;
                    adjustmentMakeSense = snapToHorizontal(pointLT, pointRT, pointLT.y, vY);
                } else {
                    adjustmentMakeSense = snapToSlantedLine(pointLT, pointRT, a2, pointLT.y - a2 * pointLT.x, mappedY * 100.0f / mContainerHeight - mapped[0] * 100.0f / mContainerWidth * a2);
                }
                break;
            case HANDLE_BOTTOM:
                mapped = GridSnapUtil.mapScaledPoint(_row_count, _column_count, m, rect.left + rect.width() / 2, e.getY());
                mappedY = mapped[1];
                float boundaryY1 = rect.bottom;
                if (mapped[1] < boundaryY1) {
                    offsetY = -1;
                } else if (mapped[1] == boundaryY1) {
                    offsetY = 0;
                } else {
                    offsetY = 1;
                }
                float a3 = (pointRB.y - pointLB.y) / (pointRB.x - pointLB.x);
                if ((pointRB.x - pointLB.x) == 0 || (pointRB.y - pointLB.y) == 0) {
                    float vY = mapped[1] * 100.0f / mContainerHeight;
                    // The bottom edge is identified by the y of corner 2, and the left-bottom
                    // corner 3 is passed as start.
                    adjustmentMakeSense = snapToHorizontal(pointLB, pointRB, pointRB.y, vY);
                } else {
                    adjustmentMakeSense = snapToSlantedLine(pointLB, pointRB, a3, pointRB.y - a3 * pointRB.x, mappedY * 100.0f / mContainerHeight - mapped[0] * 100.0f / mContainerWidth * a3);
                }
                break;
        }
        return adjustmentMakeSense;
    }

    /**
     * Horizontal counterpart of snapToVertical: the third argument is the current y and the fourth
     * is the new y. The junction map is keyed by x here, and the junction checks compare against
     * the x of start and end.
     */
    private boolean snapToHorizontal(PointF start, PointF end, float snapY, float newY) {
        if (mAlignedItems.size() == 0) {
            HashMap<Float, Integer> snappedPointMap = new HashMap<>();
            List<GridImageItem> items = getGroupItems();
            for (GridImageItem gridImageItem : items) {
                PolygonMask polygonMask = gridImageItem.getMaskShape();
                for (PointF point : polygonMask.getPoints()) {
                    if (Math.abs(point.y - snapY) < 0.5f) {
                        mAlignedItems.add(gridImageItem);
                        if (snappedPointMap.containsKey(point.x)) {
                            int count = snappedPointMap.get(point.x);
                            snappedPointMap.put(point.x, ++count);
                        } else {
                            snappedPointMap.put(point.x, 1);
                        }
                    }
                }
            }
            HashSet<GridImageItem> relativeItems = new HashSet<>();
            HashSet<PointF> relativeSnapPoints = new HashSet<>();
            relativeSnapPoints.add(start);
            relativeSnapPoints.add(end);
            int itemsWithLinkedItems = mAlignedItems.size();
            int linkedCountPrev, linkedCountCurr;
            do {
                linkedCountPrev = relativeItems.size();
                for (GridImageItem gridImageItem : mAlignedItems) {
                    PolygonMask gridImageMask = gridImageItem.getMaskShape();
                    boolean sameNumberPairs = false;
                    for (PointF pointF : gridImageMask.getPoints()) {
                        if (!sameNumberPairs) {
                            for (PointF pair : relativeSnapPoints) {
                                if (Math.abs(pointF.x - pair.x) < 0.5f && Math.abs(pointF.y - pair.y) < 0.5f) {
                                    relativeItems.add(gridImageItem);
                                    sameNumberPairs = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (sameNumberPairs) {
                        relativeSnapPoints.addAll(gridImageMask.getPoints());
                    }
                }
                linkedCountCurr = relativeItems.size();
                mAlignedItems.removeAll(relativeItems);
            } while (linkedCountCurr != itemsWithLinkedItems && linkedCountPrev != linkedCountCurr);
            mAlignedItems = relativeItems;
            // The set and loop variables keep y in their names but hold x values.
            Set<Float> pointYSet = snappedPointMap.keySet();
            Iterator<Float> iterator = pointYSet.iterator();
            while (iterator.hasNext()) {
                float y = iterator.next();
                int count = snappedPointMap.get(y);
                // A junction at or left of start.x removes cells with invalid masks that have a
                // corner further left; a junction at or right of end.x mirrors this on the other
                // side.
                if (count == 4) {
                    for (float otherY : pointYSet) {
                        if (y <= start.x && otherY < y) {
                            Iterator<GridImageItem> i = mAlignedItems.iterator();
                            HashSet<GridImageItem> toRemove = new HashSet<>();
                            while (i.hasNext()) {
                                GridImageItem gridImageItem = i.next();
                                PolygonMask polygonMask = gridImageItem.getMaskShape();
                                if (!polygonMask.isValid()) {
                                    for (PointF pointF : polygonMask.getPoints()) {
                                        if (Math.abs(pointF.x - otherY) < 0.5f) {
                                            toRemove.add(gridImageItem);
                                            break;
                                        }
                                    }
                                }
                            }
                            mAlignedItems.removeAll(toRemove);
                        }
                        if (y >= end.x && otherY > y) {
                            Iterator<GridImageItem> i = mAlignedItems.iterator();
                            HashSet<GridImageItem> toRemove = new HashSet<>();
                            while (i.hasNext()) {
                                GridImageItem gridImageItem = i.next();
                                PolygonMask polygonMask = gridImageItem.getMaskShape();
                                if (!polygonMask.isValid()) {
                                    for (PointF pointF : polygonMask.getPoints()) {
                                        if (Math.abs(pointF.x - otherY) < 0.5f) {
                                            toRemove.add(gridImageItem);
                                            break;
                                        }
                                    }
                                }
                            }
                            mAlignedItems.removeAll(toRemove);
                        }
                    }
                }
            }
        }
        // Each corner on the old line moves to the new y along its edge toward the other corner of
        // its pair, with pairs 0 and 3, and 1 and 2, and the gap is measured with clampYToLine.
        for (GridImageItem gridImage : mAlignedItems) {
            PolygonMask polygon = gridImage.getMaskShape();
            List<PointF> points = polygon.copyPoints();
            PointF tl = points.get(0);
            PointF tr = points.get(1);
            PointF bl = points.get(2);
            PointF br = points.get(3);
            if (Math.abs(tl.y - snapY) < 0.5f && clampYToLine(tl, br, newY)) {
                return true;
            }
            if (Math.abs(tr.y - snapY) < 0.5f && clampYToLine(tr, bl, newY)) {
                return true;
            }
            if (Math.abs(bl.y - snapY) < 0.5f && clampYToLine(bl, tr, newY)) {
                return true;
            }
            if (Math.abs(br.y - snapY) < 0.5f && clampYToLine(br, tl, newY)) {
                return true;
            }
            polygon.setOutlinePoints(points);
        }
        applyAdjustments(mAlignedItems);
        return false;
    }

    /**
     * Moves a left or right edge that is slanted. It works like snapToSlantedLine, but the corner
     * pairs are 0 with 1 and 2 with 3, and projectOntoLine measures the gap in x.
     */
    private boolean snapToSlantedEdge(PointF start, PointF end, float a, float b0, float newB) {
        PointF pointStart = start;
        PointF pointEnd = end;
        if (mAlignedItems.size() == 0) {
            HashMap<Float, Integer> snappedPointMap = new HashMap<>();
            List<GridImageItem> items = getGroupItems();
            for (GridImageItem gridImageItem : items) {
                int count = 0;
                PolygonMask polygonMask = gridImageItem.getMaskShape();
                for (PointF point : polygonMask.getPoints()) {
                    float predictY = point.x * a + b0;
                    if (Math.abs(point.y - predictY) < 0.5f) {
                        count++;
                        if (count == 2) {
                            mAlignedItems.add(gridImageItem);
                        }
                        if (snappedPointMap.containsKey(point.y)) {
                            int counts = snappedPointMap.get(point.y);
                            snappedPointMap.put(point.y, ++counts);
                        } else {
                            snappedPointMap.put(point.y, 1);
                        }
                    }
                }
            }

            HashSet<GridImageItem> relativeItems = new HashSet<>();
            HashSet<PointF> relativeSnapPoints = new HashSet<>();
            relativeSnapPoints.add(start);
            relativeSnapPoints.add(end);
            int itemsWithLinkedItems = mAlignedItems.size();
            int linkedCountPrev, linkedCountCurr;
            do {
                linkedCountPrev = relativeItems.size();
                for (GridImageItem gridImageItem : mAlignedItems) {
                    PolygonMask polygonMask = gridImageItem.getMaskShape();
                    boolean sameNumberPairs = false;
                    for (PointF pointF : polygonMask.getPoints()) {
                        if (!sameNumberPairs) {
                            for (PointF pair : relativeSnapPoints) {
                                if (Math.abs(pointF.x - pair.x) < 0.5f && Math.abs(pointF.y - pair.y) < 0.5f) {
                                    relativeItems.add(gridImageItem);
                                    sameNumberPairs = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (sameNumberPairs) {
                        relativeSnapPoints.addAll(polygonMask.getPoints());
                    }
                }
                linkedCountCurr = relativeItems.size();
                mAlignedItems.removeAll(relativeItems);
            } while (linkedCountCurr != itemsWithLinkedItems && linkedCountPrev != linkedCountCurr);
            mAlignedItems = relativeItems;

            Set<Float> pointYSet = snappedPointMap.keySet();
            Iterator<Float> iterator = pointYSet.iterator();
            if (start.y > end.y) {
                pointStart = end;
                pointEnd = start;
            }
            while (iterator.hasNext()) {
                float y = iterator.next();
                int count = snappedPointMap.get(y);
                if (count == 4) {
                    for (float otherY : pointYSet) {
                        if (y <= pointStart.y && otherY < y) {
                            Iterator<GridImageItem> i = mAlignedItems.iterator();
                            HashSet<GridImageItem> toRemove = new HashSet<>();
                            while (i.hasNext()) {
                                GridImageItem gridImageItem = i.next();
                                for (PointF pointF : gridImageItem.getMaskShape().getPoints()) {
                                    if (pointF.y == otherY) {
                                        toRemove.add(gridImageItem);
                                        break;
                                    }
                                }
                            }
                            mAlignedItems.removeAll(toRemove);
                        }
                        if (y >= pointEnd.y && otherY > y) {
                            Iterator<GridImageItem> i = mAlignedItems.iterator();
                            HashSet<GridImageItem> toRemove = new HashSet<>();
                            while (i.hasNext()) {
                                GridImageItem gridImageItem = i.next();
                                for (PointF pointF : gridImageItem.getMaskShape().getPoints()) {
                                    if (pointF.y == otherY) {
                                        toRemove.add(gridImageItem);
                                        break;
                                    }
                                }
                            }
                            mAlignedItems.removeAll(toRemove);
                        }
                    }
                }
            }
        }
        for (GridImageItem gridImage : mAlignedItems) {
            PolygonMask polygon = gridImage.getMaskShape();
            List<PointF> points = polygon.copyPoints();
            PointF tl = points.get(0);
            PointF tr = points.get(1);
            PointF bl = points.get(2);
            PointF br = points.get(3);
            if (Math.abs(tl.y - (tl.x * a + b0)) < 0.5f && projectOntoLine(tl, tr, a, newB)) {
                return true;
            }
            if (Math.abs(tr.y - (tr.x * a + b0)) < 0.5f && projectOntoLine(tr, tl, a, newB)) {
                return true;
            }
            if (Math.abs(bl.y - (bl.x * a + b0)) < 0.5f && projectOntoLine(bl, br, a, newB)) {
                return true;
            }
            if (Math.abs(br.y - (br.x * a + b0)) < 0.5f && projectOntoLine(br, bl, a, newB)) {
                return true;
            }
            polygon.setOutlinePoints(points);
        }
        applyAdjustments(mAlignedItems);
        return false;
    }

    /**
     * pa.y is snapped at newY
     *
     * @return whether pa ends up closer than MAX_OFFSET to pb along y
     */
    private boolean clampYToLine(PointF pa, PointF pb, float newY) {
        // Sets pa.y to newY and, for a slanted edge, slides pa.x along the line through pa and pb
        // so the corner stays on that edge. For example, with pa at (10, 20) and pb at (30, 60)
        // the slope is 2 and the intercept 0, so newY 30 gives x 15. Since dy is positive, the gap
        // is 60 − 30 = 30, which is not below 12, and false is returned.
        float dx = pb.x - pa.x;
        float dy = pb.y - pa.y;
        // For a vertical or horizontal edge this gives a value that is not read; b is used only
        // inside the branch below, which requires both differences to be nonzero.
        float b = pa.y - pa.x * (dy / dx);
        pa.y = newY;
        if ((dx) != 0 && (dy) != 0) {
            pa.x = (newY - b) / (dy / dx);
        }
        // dx and dy hold the positions from before the move, so the sign of dy tells which side pb
        // was on. The gap is measured from that side and becomes negative if pa has crossed pb,
        // which also returns true.
        return (dy > 0 ? pb.y - pa.y : pa.y - pb.y) < MAX_OFFSET;
    }

    /**
     * Moves pa to the point where the line through pa and pb meets y = A·x + B. For example, for
     * an edge with slope 2 through the origin, with A = 0.5 and B = 30, x = (0 − 30)/(0.5 − 2) =
     * 20 and y = 40.
     */
    private boolean projectOntoSlope(PointF pa, PointF pb, float A, float B) {
        float dx = pb.x - pa.x;
        float dy = pb.y - pa.y;
        // A vertical edge keeps its x and takes the new line's y there; a horizontal edge keeps
        // its y and takes the new line's x.
        if (dx == 0) {
            pa.y = pa.x * A + B;
        } else if (dy == 0) {
            pa.x = (pa.y - B) / A;
        } else {
            float a = dy / dx;
            float b = pa.y - pa.x * a;
            pa.x = (b - B) / (A - a);
            pa.y = pa.x * A + B;
        }
        // Gap in y toward pb, worked out as in clampYToLine.
        return (dy > 0 ? pb.y - pa.y : pa.y - pb.y) < MAX_OFFSET;
    }

    /**
     * The x counterpart of clampYToLine. For example, with pa at (20, 10) and pb at (60, 10) the
     * edge is horizontal, so only x changes; newX 50 leaves a gap of 60 − 50 = 10, which is below
     * 12, so true is returned.
     */
    private boolean clampXToLine(PointF pa, PointF pb, float newX) {
        float dx = pb.x - pa.x;
        float dy = pb.y - pa.y;
        float b = pa.y - pa.x * (dy / dx);
        pa.x = newX;
        if ((dx) != 0 && (dy) != 0) {
            pa.y = newX * (dy / dx) + b;
        }
        return (dx > 0 ? pb.x - pa.x : pa.x - pb.x) < MAX_OFFSET;
    }

    /**
     * Same intersection as projectOntoSlope, but the gap to pb is measured in x, which fits left
     * and right edges.
     */
    private boolean projectOntoLine(PointF pa, PointF pb, float a, float b) {
        float dx = pb.x - pa.x;
        float dy = pb.y - pa.y;
        if (dx == 0) {
            pa.y = pa.x * a + b;
        } else if (dy == 0) {
            pa.x = (pa.y - b) / a;
        } else {
            float _a = dy / dx;
            float _b = pa.y - pa.x * _a;
            pa.x = (_b - b) / (a - _a);
            pa.y = pa.x * a + b;
        }
        return (dx > 0 ? pb.x - pa.x : pa.x - pb.x) < MAX_OFFSET;
    }

    /**
     * Rebuilds each cell's mask from its edited outline and keeps the image following the cell.
     * The scale change caused by the rebuild is applied around the old mask centre, then the image
     * is moved by the shift of the centre. For example, if the scale ratio goes from 1.0 to 1.2
     * and the centre moves from (100, 100) to (110, 100), the image is scaled by 1.2 about (100,
     * 100) and then moved 10 to the right.
     */
    private void applyAdjustments(HashSet<GridImageItem> items){
        for (GridImageItem gridImageItem : items) {
            PolygonMask polygonMask = gridImageItem.getMaskShape();
            RectF rf1 = polygonMask.getShapeBounds();
            float centerX1 = rf1.centerX();
            float centerY1 = rf1.centerY();
            // Ratio before the rebuild; it is divided into the ratio read after initMask to get
            // the scale factor.
            float prevScale = gridImageItem.getScaleRatio();
            gridImageItem.initMask(polygonMask.getOutlinePoints(), mOffsetX, mOffsetY, mContainerWidth, mContainerHeight);

            RectF rf2 = gridImageItem.getMaskShape().getShapeBounds();
            float centerX2 = rf2.centerX();
            float centerY2 = rf2.centerY();
            float currentScale = gridImageItem.getScaleRatio();
            gridImageItem.scaleBy(currentScale / prevScale, centerX1, centerY1);
            gridImageItem.translateBy(centerX2 - centerX1, centerY2 - centerY1);
        }
    }

    /**
     * Draws the four handles for the selected cell when isAdjustable allows it; isAdjustable has
     * already checked the types that the casts below rely on.
     */
    public void draw(Canvas canvas, BaseItem item) {
        if(!isAdjustable(item)){
            return;
        }
        GridContainerItem group = (GridContainerItem)item;
        float scaleRatio = group.getOuterBorderScale();
        GridImageItem selectedItem = (GridImageItem)group.getSelectedItem();
        // Each draw call also refreshes its handle's visible flag and hit rectangle, so
        // checkDragMode tests against the state of the latest frame.
        drawLeftHandle(canvas, selectedItem, scaleRatio);
        drawTopHandle(canvas, selectedItem, scaleRatio);
        drawRightHandle(canvas, selectedItem, scaleRatio);
        drawBottomHandle(canvas, selectedItem, scaleRatio);
    }

    private void drawLeftHandle(Canvas canvas, BaseItem item, float ratio) {
        // The assignment stores the result of the edge test in the visible flag. If the test is
        // true but no centre is found, the flag stays true and the rectangle keeps its previous
        // bounds.
        if (mLeftHandleVisible = GridSnapUtil.isLeftEdgeNear(item)) {
            TransformInfo info = GridSnapUtil.findLeftCenterCell(item);
            if (info != null && info.getCenter() != null) {
                Matrix matrix = new Matrix();
                PointF pt = info.getCenter();
                float x = pt.x - mHorizontalHandle.getWidth() / 2;
                float y = pt.y - mHorizontalHandle.getHeight() / 2;
                canvas.save();
                // The canvas is scaled by the container's border scale about its centre, and the
                // matrix undoes that scale around the handle centre. The handle's centre therefore
                // follows the scaled layout while the bitmap keeps its natural size, and the
                // rotation lines the handle up with the cell's edge.
                canvas.scale(ratio, ratio, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
                matrix.postTranslate(x, y);
                matrix.postRotate(info.getRotation(), pt.x, pt.y);
                float reverseRatio = 1.0f / ratio;
                matrix.postScale(reverseRatio, reverseRatio, pt.x, pt.y);
                canvas.drawBitmap(mHorizontalHandle, matrix, null);
                canvas.restore();
                // Stored without the canvas scale or the rotation; checkDragMode maps touches into
                // these coordinates before testing them.
                mLeftRect.set(x, y, x + mHorizontalHandle.getWidth(), y + mHorizontalHandle.getHeight());
            }
        }
    }

    /**
     * Same steps as drawLeftHandle, for the top edge with the vertical handle bitmap.
     */
    private void drawTopHandle(Canvas canvas, BaseItem item, float ratio) {
        if (mTopHandleVisible = GridSnapUtil.isTopEdgeNear(item)) {
            TransformInfo info = GridSnapUtil.findTopCenterCell(item);
            if (info != null && info.getCenter() != null) {
                Matrix matrix = new Matrix();
                PointF pt = info.getCenter();
                float x = pt.x - mVerticalHandle.getWidth() / 2;
                float y = pt.y - mVerticalHandle.getHeight() / 2;
                canvas.save();
                canvas.scale(ratio, ratio, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
                matrix.postTranslate(x, y);
                matrix.postRotate(info.getRotation(), pt.x, pt.y);
                float reverseRatio = 1.0f / ratio;
                matrix.postScale(reverseRatio, reverseRatio, pt.x, pt.y);
                canvas.drawBitmap(mVerticalHandle, matrix, null);
                canvas.restore();
                mTopRect.set(x, y, x + mVerticalHandle.getWidth(), y + mVerticalHandle.getHeight());
            }
        }
    }

    /**
     * Same steps as drawLeftHandle, for the right edge.
     */
    private void drawRightHandle(Canvas canvas, BaseItem item, float ratio) {
        if (mRightHandleVisible = GridSnapUtil.isRightEdgeNear(item)) {
            TransformInfo info = GridSnapUtil.findRightCenterCell(item);
            if (info != null && info.getCenter() != null) {
                Matrix matrix = new Matrix();
                PointF pt = info.getCenter();
                float x = pt.x - mHorizontalHandle.getWidth() / 2;
                float y = pt.y - mHorizontalHandle.getHeight() / 2;
                canvas.save();
                canvas.scale(ratio, ratio, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
                matrix.postTranslate(x, y);
                matrix.postRotate(info.getRotation(), pt.x, pt.y);
                float reverseRatio = 1.0f / ratio;
                matrix.postScale(reverseRatio, reverseRatio, pt.x, pt.y);
                canvas.drawBitmap(mHorizontalHandle, matrix, null);
                canvas.restore();
                mRightRect.set(x, y, x + mHorizontalHandle.getWidth(), y + mHorizontalHandle.getHeight());
            }
        }
    }

    /**
     * Same steps as drawTopHandle, for the bottom edge.
     */
    private void drawBottomHandle(Canvas canvas, BaseItem item, float ratio) {
        if (mBottomHandleVisible = GridSnapUtil.isBottomEdgeNear(item)) {
            TransformInfo info = GridSnapUtil.findBottomCenterCell(item);
            if (info != null && info.getCenter() != null) {
                Matrix matrix = new Matrix();
                PointF pt = info.getCenter();
                float x = pt.x - mVerticalHandle.getWidth() / 2;
                float y = pt.y - mVerticalHandle.getHeight() / 2;
                canvas.save();
                canvas.scale(ratio, ratio, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
                matrix.postTranslate(x, y);
                matrix.postRotate(info.getRotation(), pt.x, pt.y);
                float reverseRatio = 1.0f / ratio;
                matrix.postScale(reverseRatio, reverseRatio, pt.x, pt.y);
                canvas.drawBitmap(mVerticalHandle, matrix, null);
                canvas.restore();
                mBottomRect.set(x, y, x + mVerticalHandle.getWidth(), y + mVerticalHandle.getHeight());
            }
        }
    }

    /**
     * When this is false, isAdjustable fails and draw paints no handles.
     */
    public void setEnabled(boolean enable){
        mEnabled = enable;
    }

    /*the item is under grid editing mode, and is valid to drag boundaries to adjust bounds*/
    private boolean isAdjustable(BaseItem item){
        if(!mEnabled){
            return false;
        }

        if(mHorizontalHandle == null || mVerticalHandle == null ){
            return false;
        }
        if (!ItemTypeUtils.isGridContainerItem(item)) {
            return false;
        }
        // The selected image cell must exist and be marked as selected, and the template must
        // support adjustment.
        GridImageItem overItem = mItemManager.getSelectedGridImageItem();
        if(!ItemTypeUtils.isGridImageItem(overItem) || !overItem.isSelected()){
            return false;
        }
        boolean unsupportedTemplates = TemplateChecker.isAdjustUnsupported(AppSettings.getTemplateDrawableId(mContext, mItemManager.getLayoutIndex()));

        PolygonMask polygonMask = overItem.getMaskShape();
        // The mask needs exactly four segments, which matches the four corner indices that
        // applyDrag and the snap methods read.
        if(polygonMask == null
                || unsupportedTemplates
                || polygonMask.getSegments() == null
                || polygonMask.getSegments().size() != 4
                ){
            return false;
        }
        return true;
    }
}
