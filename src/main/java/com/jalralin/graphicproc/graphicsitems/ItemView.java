/*
 * Draws every item held by the shared GraphicItemManager, then the current item's overlay and
 * corner control icons, then guide lines and a rotation crosshair, and turns touch input into
 * selection, dragging, rotating, scaling and ItemListener callbacks. onTouch is the hub. On
 * ACTION_DOWN it hit-tests the icon rectangles that the last draw pass recorded, and if none is
 * hit it selects the topmost item under the finger. ACTION_MOVE drags or rotates through dragItem,
 * and ACTION_UP chooses between a tap, a delayed single-tap callback and mode-specific callbacks.
 * Two-finger scaling, panning and rotation arrive through the ScaleGestureHandler callbacks and
 * ScaleListener. Several decisions are deferred with postDelayed, so listener calls can arrive 100
 * to 500 ms after the event that caused them.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import com.jalralin.adjust.BorderItemHelper;
import com.jalralin.adjust.CenterLineDrawer;
import com.jalralin.adjust.DashedCrosshair;
import com.jalralin.adjust.EdgeSnapHelper;
import com.jalralin.adjust.ItemAdjustDragHelper;
import com.jalralin.adjust.ItemScaleAnimator;
import com.jalralin.adjust.ItemSwapHelper;
import com.jalralin.adjust.LabelViewHelper;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.GeometryUtils;
import com.jalralin.graphicproc.gestures.GestureDetectorFactory;
import com.jalralin.graphicproc.gestures.MultiTouchDetector;
import com.jalralin.graphicproc.gestures.ScaleGesture;
import com.jalralin.graphicproc.gestures.ScaleGestureCallback;
import com.jalralin.graphicproc.gestures.ScaleGestureHandler;
import com.jalralin.rotation.AngleSnapper;
import com.jalralin.adjust.ItemSwapHelper.SwapCallback;
import com.jalralin.settings.AppSettings;
import com.jalralin.settings.AttrIds;
import com.jalralin.settings.ColorRes;
import com.jalralin.settings.DrawableIds;

import java.util.List;

/**
 * 绘制图形元素及其控制按钮，并处理触摸编辑
 */

public class ItemView extends View implements View.OnTouchListener, ScaleGestureCallback, SwapCallback {

    /**
     * When true, onTouch hands every event to the View's default onTouchEvent and skips all item
     * handling.
     */
    public boolean touchDisabled;
    /**
     * Set when a move carries exactly two pointers. While set, dragItem neither rotates nor drags
     * with one finger; it is cleared in the reset branch of ACTION_UP/ACTION_CANCEL.
     */
    private boolean multiTouch;
    /**
     * Pointer count of the most recent event. The callback posted on ACTION_DOWN reads it 200 ms
     * later to see whether a second finger joined.
     */
    private int lastPointerCount = 0;
    /**
     * Cleared on a secondary pointer down or up, and set back by resetTouchRunnable 500 ms after a
     * pointer up. onDragMove pans a grid cell only while it is true.
     */
    private boolean touchActive = false;
    /**
     * While true, scaling, grid-cell panning and dragging of non-border items are all refused (see
     * canScale, dragItem, onDragMove and onScale).
     */
    private boolean inputLocked = false;
    /**
     * Set when a down lands on the top-right icon. Later moves are then swallowed, and the
     * matching up reports onItemDeselected.
     */
    private boolean holdMode = false;

    /**
     * The draw methods empty these hit areas and then rebuild them on every frame, so an icon that
     * was not drawn cannot be hit. onTouch tests them against the down point.
     */
    private RectF topLeftRect = new RectF();
    private RectF topRightRect = new RectF();
    private RectF bottomRightRect = new RectF();
    private RectF actionRect = new RectF();
    private RectF centerRect = new RectF();
    private RectF bottomLeftRect = new RectF();

    /**
     * Distance from the item centre and vector angle at the previous move while rotating through
     * the bottom-right icon. A lastScale of 0 marks the first move, on which no scaling is
     * applied.
     */
    private float lastScale = 1.0f;
    private float lastAngle = 0f;

    /**
     * Set by a down on the bottom-right icon and cleared on up. While set, dragItem rotates and
     * scales about the centre, and forwardScaleEvent keeps events away from the scale detector.
     */
    private boolean rotating = false;
    /**
     * When true, a down never changes the selection; it only checks whether the current item
     * contains the point.
     */
    private boolean selectionLocked = false;

    /**
     * lastTapTime is when a down last selected an item; moves within 200 ms of it are counted as
     * handled but do not drag, and ACTION_UP zeroes it. lastSelectTime keeps two quick downs on
     * the same item from counting as a repeat tap.
     */
    private long lastTapTime = 0;
    private long lastSelectTime = 0;
    /**
     * Last finger position used for drag deltas. A move reported at exactly this point is
     * swallowed.
     */
    private PointF lastTouch = new PointF(-1, -1);
    /**
     * Set when a down hits the item that was already current. A move more than 200 ms after the
     * down clears it, and if it survives to the up, onItemTapped fires.
     */
    private boolean itemTapPending = false;

    /**
     * Running sum of move deltas in centre-icon mode. Because of the int fields, each += truncates
     * the float sum; 6 px right and 8 px down give a length of 10, which triggers onItemMoved and
     * zeroes both.
     */
    private int accumX;
    private int accumY;
    /**
     * Down position in whole pixels. Moving more than 20 px from it on either axis sets touchFlags
     * bit 2 and cancels the long press.
     */
    private int downX;
    private int downY;

    /**
     * Current item before and after the hit test of the latest down. Both are passed to the
     * compare, swap and double-tap callbacks.
     */
    private BaseItem lastSelectedItem;
    private BaseItem newSelectedItem;
    /**
     * Drawn and treated as active even when it is not interactive or not active at the timestamp.
     */
    private BaseItem pendingItem;

    /**
     * Bit 1 is set on up, and bit 2 is set when the finger travelled more than 20 px. A value of
     * exactly 1 at the up means a tap without travel.
     */
    private int touchFlags = 0;
    /**
     * 0 means no drag. 1 means dragging the selected item with moveBorderItem. 2 is set by the
     * centre icon, accumulates movement for onItemMoved and reports onItemActionRequested on up.
     */
    private int touchMode;
    /**
     * Gates the top-right and bottom-left icons; the other icons ignore it.
     */
    private boolean showHandles = false;

    private GraphicItemManager itemManager;
    private ItemSwapHelper selectionHelper;
    private ItemAdjustDragHelper dragHelper;
    private ScaleGestureHandler scaleDetector;

    private GestureDetectorCompat gestureDetector;
    private ItemListener itemListener;

    /**
     * Receives onStateChanged from notifyScroll with the axis flags from EdgeSnapHelper.
     */
    private ItemStateListener scrollListener;
    /**
     * Time position checked by isActiveAt for drawing, hit-testing and control visibility.
     */
    private long timestamp;
    private AngleSnapper rotateTool = new AngleSnapper();
    /**
     * When false, forwardScaleEvent passes nothing on and onScale may scale grid cells. When true,
     * it is the other way round.
     */
    private boolean scaleEnabled = false;
    /**
     * Controls whether the crosshair is drawn. Each rotation step copies rotateTool.isUnlocked()
     * into it, and the reset branch of ACTION_UP clears it.
     */
    private boolean rotateHint = false;

    private Bitmap topLeftIcon;
    private Bitmap bottomRightIcon;
    private Bitmap topRightIcon;
    private Bitmap extraIcon;
    private Bitmap centerIcon;
    private Bitmap bottomLeftIcon;
    private CenterLineDrawer guideDrawer;
    private EdgeSnapHelper moveHelper;
    private DashedCrosshair rotateIndicator;
    /**
     * True for 100 ms after a double tap; during that time onScale leaves border items alone.
     */
    private boolean doubleTapped = false;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ItemView(Context context, AttributeSet attributeSet, int style) {
        this(context, attributeSet, style, 0);
    }

    /**
     * Every shorter constructor ends here with zero for any missing style or theme arguments.
     */
    public ItemView(Context context, @Nullable AttributeSet attributeSet, int style, int theme) {
        super(context, attributeSet, style, theme);
        // The view listens to its own touches, so onTouch sees each event before
        // View.onTouchEvent, which it calls only when touch is disabled.
        setOnTouchListener(this);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, AttrIds.attrIds, style, theme);
        String qualifiedName = typedArray.getString(AttrIds.zeroValue);
        // The styled string attribute decides between hardware and software layer rendering.
        updateLayerType(context, qualifiedName);
        itemManager = GraphicItemManager.getInstance(context.getApplicationContext());

        scaleDetector = GestureDetectorFactory.createDetector(context, this, new ScaleListener());
        gestureDetector = new GestureDetectorCompat(context, new TapListener());
        // A synthetic up event resets the new scale detector before any real touch reaches it.
        sendUpEvent();

        LabelViewHelper.create(context.getApplicationContext(), this);
        dragHelper = ItemAdjustDragHelper.create(context.getApplicationContext());
        selectionHelper = ItemSwapHelper.create(context.getApplicationContext(), this, this);

        // Of these six bitmaps, iconsLoaded checks only the first four before any controls are
        // drawn.
        topLeftIcon = BitmapUtils.decodeResource(getResources(), DrawableIds.iconTopLeft);
        bottomRightIcon = BitmapUtils.decodeResource(getResources(), DrawableIds.iconBottomRight);
        topRightIcon = BitmapUtils.decodeResource(getResources(), DrawableIds.iconTopRight);
        extraIcon = BitmapUtils.decodeResource(getResources(), DrawableIds.iconExtra);
        centerIcon = BitmapUtils.decodeResource(getResources(), DrawableIds.iconCenter);
        bottomLeftIcon = BitmapUtils.decodeResource(getResources(), DrawableIds.iconBottomLeft);

        guideDrawer = new CenterLineDrawer(context, this);
        // The two snapping distances are given in dp and converted to pixels, so the snapping feel
        // is the same on every screen density.
        moveHelper = new EdgeSnapHelper(DimensionUtils.dpToPx(context, 5f),
                DimensionUtils.dpToPx(context, 10f));
        rotateIndicator = DashedCrosshair.create(context,
                DimensionUtils.dpToPx(context, AppSettings.getDashLineWidth(context)),
                getResources().getColor(ColorRes.crosshairColor));
        // Recycled only after every attribute it supplies has been read.
        typedArray.recycle();
    }

    /**
     * Uses a hardware layer when RenderSupportChecker accepts the given name, otherwise a software
     * layer.
     */
    private void updateLayerType(Context context, String name) {
        if (new RenderSupportChecker().isRenderSupported(context, name)) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Draws the items in list order, so later items paint over earlier ones. Non-interactive and
     * doodle items are skipped unless pending, hidden items are skipped, and border items are
     * skipped when not active at the timestamp. A grid container with more than one cell also gets
     * its overlay.
     */
    private void drawItems(Canvas canvas, BaseItem current) {
        List<BaseItem> items = itemManager.getItems();
        for (BaseItem item : items) {
            if (isSkippable(item)) {
                continue;
            }
            if (shouldSkipDraw(item)) {
                continue;
            }
            if (item instanceof BorderItem && !isActive(item)) {
                continue;
            }
            item.draw(canvas);
            if (ItemTypeUtils.isGridContainerItem(item)) {
                GridContainerItem gridContainerItem = (GridContainerItem) item;
                if (gridContainerItem.getItemCount() > 1) {
                    item.drawOverlay(canvas);
                }
            }
        }
    }

    /**
     * Controls are drawn only when these four bitmaps decoded; the centre and bottom-left icons
     * are not checked here.
     */
    private boolean iconsLoaded() {
        return topLeftIcon != null && bottomRightIcon != null
                && topRightIcon != null && extraIcon != null;
    }

    /**
     * The event carries time 0 at (0,0) and is fed only to the scale detector.
     */
    private void sendUpEvent() {
        MotionEvent upEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
        scaleDetector.onTouchEvent(upEvent);
    }

    /**
     * Centres the icon on the point stored at indices 0 and 1, read from savedDisplayPoints while
     * stateSaved is set. A point (100,50) with a 40x40 icon draws at (80,30) and records the hit
     * rect (80,30,120,70).
     */
    private void drawTopLeftIcon(Canvas canvas, BaseItem item) {
        topLeftRect.setEmpty();
        if (ItemTypeUtils.isAdjustable(item)) {
            float topLeftPts;
            float offset;
            if (item.stateSaved) {
                topLeftPts = item.savedDisplayPoints[0] - topLeftIcon.getWidth() / 2.0f;
                offset = item.savedDisplayPoints[1] - topLeftIcon.getHeight() / 2.0f;
            } else {
                topLeftPts = item.displayPoints[0] - topLeftIcon.getWidth() / 2.0f;
                offset = item.displayPoints[1] - topLeftIcon.getHeight() / 2.0f;
            }

            canvas.drawBitmap(topLeftIcon, topLeftPts, offset, null);
            topLeftRect.set(topLeftPts, offset, topLeftPts + topLeftIcon.getWidth(), offset + topLeftIcon.getHeight());
        }
    }

    /**
     * Same scheme as the top-left icon at indices 2 and 3, shown only for adjustable items while
     * showHandles is set.
     */
    private void drawTopRightIcon(Canvas canvas, BaseItem item) {
        topRightRect.setEmpty();
        if (ItemTypeUtils.isAdjustable(item) && showHandles) {
            float x;
            float y;
            if (item.stateSaved) {
                x = item.savedDisplayPoints[2] - topRightIcon.getWidth() / 2.0f;
                y = item.savedDisplayPoints[3] - topRightIcon.getHeight() / 2.0f;
            } else {
                x = item.displayPoints[2] - topRightIcon.getWidth() / 2.0f;
                y = item.displayPoints[3] - topRightIcon.getHeight() / 2.0f;
            }

            canvas.drawBitmap(topRightIcon, x, y, null);
            topRightRect.set(x, y, x + topRightIcon.getWidth(), y + topRightIcon.getHeight());
        }
    }

    /**
     * Centres on indices 4 and 5 for decoration items. The integer half-width means a 41 px icon
     * shifts by 20 px, and the rect still matches the drawn bitmap.
     */
    private void drawBottomRightIcon(Canvas canvas, BaseItem item) {
        bottomRightRect.setEmpty();
        if (ItemTypeUtils.isDecorationItem(item)) {
            float x;
            float y;
            if (item.stateSaved) {
                x = item.savedDisplayPoints[4] - bottomRightIcon.getWidth() / 2;
                y = item.savedDisplayPoints[5] - bottomRightIcon.getHeight() / 2;
            } else {
                x = item.displayPoints[4] - bottomRightIcon.getWidth() / 2;
                y = item.displayPoints[5] - bottomRightIcon.getHeight() / 2;
            }
            canvas.drawBitmap(bottomRightIcon, x, y, null);
            bottomRightRect.set(x, y, x + bottomRightIcon.getWidth(), y + bottomRightIcon.getHeight());
        }
    }

    /**
     * Placed at the midpoint of the points at indices 2,3 and 4,5, and only for plain text. Points
     * (200,50) and (200,150) with a 30 px icon give x = 185 and y = 100 minus half the icon
     * height.
     */
    private void drawCenterIcon(Canvas canvas, BaseItem item) {
        centerRect.setEmpty();
        if (ItemTypeUtils.isPlainText(item)) {
            float x;
            float y;
            if (item.stateSaved) {
                x = (item.savedDisplayPoints[2] + item.savedDisplayPoints[4]) / 2.0f - centerIcon.getWidth() / 2;
                y = (item.savedDisplayPoints[3] + item.savedDisplayPoints[5]) / 2.0f - centerIcon.getHeight() / 2;
            } else {
                x = (item.displayPoints[2] + item.displayPoints[4]) / 2.0f - centerIcon.getWidth() / 2;
                y = (item.displayPoints[3] + item.displayPoints[5]) / 2.0f - centerIcon.getHeight() / 2;
            }
            canvas.drawBitmap(centerIcon, x, y, null);
            centerRect.set(x, y, x + centerIcon.getWidth(), y + centerIcon.getHeight());
        }
    }

    /**
     * Centres on indices 6 and 7, only for text or overlay items and only while showHandles is
     * set.
     */
    private void drawBottomLeftIcon(Canvas canvas, BaseItem item) {
        bottomLeftRect.setEmpty();
        if (ItemTypeUtils.isTextOrOverlay(item) && showHandles) {
            float x;
            float y;

            if (item.stateSaved) {
                x = item.savedDisplayPoints[6] - bottomLeftIcon.getWidth() / 2.0f;
                y = item.savedDisplayPoints[7] - bottomLeftIcon.getHeight() / 2.0f;
            } else {
                x = item.displayPoints[6] - bottomLeftIcon.getWidth() / 2.0f;
                y = item.displayPoints[7] - bottomLeftIcon.getHeight() / 2.0f;
            }

            canvas.drawBitmap(bottomLeftIcon, x, y, null);
            bottomLeftRect.set(x, y, x + bottomLeftIcon.getWidth(), y + bottomLeftIcon.getHeight());
        }
    }

    /**
     * The order of the three calls sets the layering: all items first, then the current item's
     * controls above them, then guides and crosshair on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        BaseItem current = itemManager.getCurrentItem();
        drawItems(canvas, current);
        drawItem(canvas, current);
        drawRotateIndicator(canvas, current);
    }

    /**
     * Guide lines are always drawn. The crosshair appears only while rotateHint is set, and for a
     * grid container only when its selected cell has position mode 1. Its size is 40% of the
     * smaller display dimension, so a 300x200 item gets 80.
     */
    private void drawRotateIndicator(Canvas canvas, BaseItem current) {
        guideDrawer.draw(canvas);
        if (rotateHint && current != null) {
            if (current instanceof GridContainerItem) {
                current = ((GridContainerItem) current).getSelectedItem();
                if (current == null || ((GridImageItem) current).getPositionMode() != 1) {
                    return;
                }
            }
            float cx = current.getCenterX();
            float cy = current.getCenterY();
            float size = Math.min(current.getDisplayLength(), current.getDisplayWidth()) * 0.4f;
            rotateIndicator.drawCrosshair(canvas, cx, cy, size);
        }
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    public void setScrollListener(ItemStateListener listener) {
        scrollListener = listener;
    }

    private boolean isSelectionMode() {
        return itemManager.isSelecting();
    }

    /**
     * Scaling needs a current item, input not locked and a detector.
     */
    private boolean canScale(BaseItem current) {
        return current != null && !isInputLocked() && scaleDetector != null;
    }

    /**
     * When scaling is possible the event goes to the scale detector and is reported as handled;
     * otherwise the caller's result is returned unchanged.
     */
    private boolean handleGestureEvent(MotionEvent event, boolean result) {
        BaseItem current = itemManager.getCurrentItem();
        if (!canScale(current)) {
            return result;
        }
        scaleDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The drag helper draws for every frame, even when there is no current item. Overlay and icons
     * follow only when canDrawControls allows them.
     */
    private void drawItem(Canvas canvas, BaseItem item) {
        dragHelper.draw(canvas, item);
        if (canDrawControls(item)) {
            item.drawOverlay(canvas);
            drawTopLeftIcon(canvas, item);
            drawTopRightIcon(canvas, item);
            drawBottomRightIcon(canvas, item);
            drawCenterIcon(canvas, item);
            drawBottomLeftIcon(canvas, item);
        }
    }

    /**
     * Null is never active. The pending item counts as active whatever the timestamp.
     */
    private boolean isActive(BaseItem item) {
        return item != null && (item.isActiveAt(timestamp) || item == pendingItem);
    }

    /**
     * All four conditions must hold, so leaving selection mode hides every control icon and
     * empties none of the stale hit rects.
     */
    private boolean canDrawControls(BaseItem item) {
        return iconsLoaded() && isSelectionMode() && isActive(item) && ItemTypeUtils.isAdjustable(item);
    }

    private boolean shouldSkipDraw(BaseItem item) {
        return ItemTypeUtils.isHiddenItem(item);
    }

    /**
     * True only when the manager exists, reports a valid index and returns a non-null current
     * item.
     */
    private boolean hasActiveItem() {
        return itemManager != null && itemManager.getCurrentIndex() != -1 && itemManager.getCurrentItem() != null;
    }

    /**
     * Scans from the last item down, matching drawItems where later items are on top, so the
     * topmost hit wins. Border and image items must be active at the timestamp, interactive and
     * visible to be tested; every other type is always tested. Returns false and leaves the
     * selection alone when nothing contains the point.
     */
    private boolean selectItemAt(float x, float y) {
        int index = itemManager.getItemCount() - 1;
        while (index >= 0) {
            BaseItem item = itemManager.getItem(index);
            boolean condition;
            boolean allowed;
            if (!(item instanceof BorderItem) && !(item instanceof ImageItem)) {
                condition = false;
            } else {
                condition = true;
            }
            if (condition) {
                if (item.isActiveAt(timestamp) && item.isInteractive() && item.isVisible()) {
                    allowed = true;
                } else {
                    allowed = false;
                }
            } else {
                allowed = true;
            }
            if (!allowed) {
                index--;
                continue;
            }
            if (item.containsPoint(x, y)) {
                itemManager.selectItem(item);
                return true;
            }
            index--;
        }
        return false;
    }

    /**
     * The pending item is never skipped. Any other item is skipped when it is not interactive or
     * is a doodle.
     */
    private boolean isSkippable(BaseItem item) {
        boolean value = false;
        if (item == pendingItem) {
            return false;
        }
        if (!item.isInteractive() || ItemTypeUtils.isDoodleItem(item)) {
            value = true;
        }
        return value;
    }

    public void setShowHandles(boolean show) {
        showHandles = show;
    }

    /**
     * Also pushes the new time to BorderItemHelper for every item in the manager.
     */
    public void setTimestamp(long ts) {
        timestamp = ts;
        BorderItemHelper.setBorderDuration(itemManager.getItems(), timestamp);
    }

    /**
     * The finger's angle delta is negated and passed to AngleSnapper, which may snap it. The
     * returned value is stored as the degree and also applied as a rotation about the item centre.
     */
    private void rotateItem(float delta) {
        BaseItem current = itemManager.getCurrentItem();
        if (current == null) {
            return;
        }
        float snapped = rotateTool.computeRotationDelta(current, -delta);
        rotateHint = rotateTool.isUnlocked();
        current.setDegree(snapped);
        current.rotateBy(snapped, current.getCenterX(), current.getCenterY());
    }

    public AngleSnapper getRotateTool() {
        return rotateTool;
    }

    public void setTouchDisabled(boolean disabled) {
        touchDisabled = disabled;
    }

    public boolean getTouchDisabled() {
        return touchDisabled;
    }

    /**
     * Redraw is posted on the next animation frame, so several updates in one frame cost one
     * redraw.
     */
    public void updateGuides(boolean horizontal, boolean vertical) {
        guideDrawer.setVisibleLines(horizontal, vertical);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * EdgeSnapHelper may shrink or snap the delta against the mask shape bounds, the item bounds
     * and the centre before it is applied. The axes it still allows are then reported to the
     * scroll listener.
     */
    private void moveGridImage(GridImageItem item, float dx, float dy) {
        PointF point = moveHelper.adjustTranslation(getContext(), dx, dy,
                item.getMaskShape().getShapeBounds(), item.getBounds(), item.getCenterPoint());
        item.translateBy(point.x, point.y);
        notifyScroll(moveHelper.isMoveXAllowed(), moveHelper.isMoveYAllowed());
    }

    /**
     * Same snapping as moveGridImage, using the border rectangle as the reference shape.
     */
    private void moveBorderItem(BorderItem item, float dx, float dy) {
        PointF point = moveHelper.adjustTranslation(getContext(), dx, dy,
                item.getBorderRect(), item.getBounds(), item.getCenterPoint());
        item.translateBy(point.x, point.y);
        notifyScroll(moveHelper.isMoveXAllowed(), moveHelper.isMoveYAllowed());
    }

    /**
     * Reports only when the current item is a border item or a grid container with exactly one
     * cell; any other current item, including null, reports nothing.
     */
    public void notifyScroll(boolean flag, boolean flag1) {
        if (scrollListener == null) {
            return;
        }
        BaseItem current = itemManager.getCurrentItem();
        if (ItemTypeUtils.isBorderItem(current)) {
            scrollListener.onStateChanged(flag, flag1);
            return;
        }
        if (ItemTypeUtils.isGridContainerItem(current)
                && ((GridContainerItem) current).getItemCount() == 1) {
            scrollListener.onStateChanged(flag, flag1);
        }
    }

    /**
     * Skipped while scaling is disabled or a handle rotation is running. Otherwise the detector's
     * result is ORed into handled.
     */
    private boolean forwardScaleEvent(MotionEvent event, boolean handled) {
        if (!scaleEnabled || rotating) {
            return handled;
        }
        ScaleGestureHandler handler = scaleDetector;
        if (handler == null) {
            return handled;
        }
        boolean consumed = handler.onTouchEvent(event);
        handled = handled || consumed;
        return handled;
    }

    /**
     * Only the top-left, top-right and bottom-right icons count as control points here.
     */
    public boolean isOnControlPoint(float x, float y) {
        if (topLeftRect.contains(x, y) || topRightRect.contains(x, y)
                || bottomRightRect.contains(x, y)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The events go to View's own onTouchEvent instead of the item logic.
        if (touchDisabled) {
            return super.onTouchEvent(motionEvent);
        }
        BaseItem current;
        int touchX = (int) motionEvent.getX();
        int touchY = (int) motionEvent.getY();
        lastPointerCount = motionEvent.getPointerCount();
        // The tap detector sees every event before any early return below, so double taps are
        // still recognised when a branch returns.
        gestureDetector.onTouchEvent(motionEvent);
        int action = motionEvent.getActionMasked();

        boolean handled = false;
        switch (action) {
            // Icon hit tests come first and in a fixed order: rotate, edit, action, centre, hold,
            // menu, then the drag helper. Returning false leaves the event to the view's own
            // onTouchEvent.
            case MotionEvent.ACTION_DOWN:
                downX = touchX;
                downY = touchY;
                selectionHelper.onTouchDown(motionEvent);
                touchActive = true;
                holdMode = false;
                touchFlags |= 0;
                if (hasActiveItem()) {
                    current = itemManager.getCurrentItem();
                    if (isActive(current)) {
                        if (bottomRightRect.contains(motionEvent.getX(), motionEvent.getY())) {
                            rotating = true;
                            // Zero makes the first rotation move record its distance without
                            // scaling.
                            lastScale = 0.0f;
                            lastAngle = GeometryUtils.getVectorAngle(
                                    new PointF(motionEvent.getX(), motionEvent.getY()),
                                    current.getCenterPoint());
                            return true;
                        }
                        if (topLeftRect.contains(motionEvent.getX(), motionEvent.getY())) {
                            selectionHelper.cancelLongPress();
                            itemListener.onItemEditRequested(this, current);
                            // No drag starts, and the long press is cancelled before the edit
                            // request goes out.
                            return false;
                        }
                        if (actionRect.contains(motionEvent.getX(), motionEvent.getY())) {
                            itemListener.onItemDoubleTapped(this, current);
                            return false;
                        }
                        if (centerRect.contains(motionEvent.getX(), motionEvent.getY())) {
                            // Centre-icon mode: moves feed accumX and accumY, and the up sends
                            // onItemActionRequested.
                            touchMode = 2;
                            lastTouch.set(motionEvent.getX(), motionEvent.getY());
                            itemListener.onItemReleased(this, current);
                            return true;
                        }
                        if (topRightRect.contains(motionEvent.getX(), motionEvent.getY())) {
                            holdMode = true;
                            return true;
                        }
                        if (bottomLeftRect.contains(motionEvent.getX(), motionEvent.getY())) {
                            itemListener.onItemMenuRequested(this, current);
                            return false;
                        }
                        if (dragHelper.onTouchDown(motionEvent)) {
                            return true;
                        }
                    }
                }

                // The selection and grid cell are recorded before the hit test so the new result
                // can be compared with them.
                lastSelectedItem = itemManager.getCurrentItem();
                GridImageItem gridImageItem = itemManager.getCurrentGridItem();
                if (!selectionLocked) {
                    if (selectItemAt(motionEvent.getX(), motionEvent.getY())) {
                        touchMode = 1;
                        newSelectedItem = itemManager.getCurrentItem();
                        GridImageItem newItem = itemManager.getCurrentGridItem();
                        // A repeat tap needs the same item, the same grid cell and at least 200 ms
                        // since the last select. A first down at t=0 and another at t=150 ms does
                        // not count; one at t=300 ms does.
                        if (lastSelectedItem == newSelectedItem
                                && gridImageItem == newItem
                                && System.currentTimeMillis() - lastSelectTime >= 200L) {
                            itemTapPending = true;
                        }
                        lastTapTime = System.currentTimeMillis();
                        lastSelectTime = System.currentTimeMillis();
                        lastTouch.set(motionEvent.getX(), motionEvent.getY());
                    } else {
                        newSelectedItem = null;
                        selectionHelper.cancelLongPress();
                        itemListener.onItemSwipedOut(this, lastSelectedItem);
                        touchMode = 0;
                    }
                } else {
                    newSelectedItem = null;
                    if (lastSelectedItem == null || !lastSelectedItem.containsPoint(motionEvent.getX(), motionEvent.getY())) {
                        touchMode = 0;
                    } else {
                        lastTouch.set(motionEvent.getX(), motionEvent.getY());
                        touchMode = 1;
                    }
                }

                // After 200 ms the callback compares the before and after selections. If a second
                // finger arrived and nothing new was hit, the old item counts as the new one. If
                // something was hit while nothing was current before, the long press is cancelled.
                postDelayed(() -> {
                    int pointerCount = lastPointerCount;
                    AppLogger.logError("ItemView",
                            "mNewSelectedItem:" + (newSelectedItem == null) + "--"
                                    + "mLastSelectedItem:" + (lastSelectedItem == null) + "--"
                                    + "pointerCount:" + pointerCount);
                    if (itemListener != null) {
                        if (pointerCount > 1 && newSelectedItem == null && lastSelectedItem != null) {
                            newSelectedItem = lastSelectedItem;
                        } else if (pointerCount > 1 && newSelectedItem != null && lastSelectedItem == null) {
                            selectionHelper.cancelLongPress();
                        }

                        itemListener.onItemsCompared(this, lastSelectedItem, newSelectedItem);
                    }
                }, 200);
                break;
            case MotionEvent.ACTION_MOVE:
                // An active drag helper takes the whole move and stops the long press.
                if (dragHelper.onMove(motionEvent)) {
                    selectionHelper.cancelLongPress();
                    postInvalidateOnAnimation();
                    return true;
                }
                if (holdMode || (lastTouch.x == motionEvent.getX() && lastTouch.y == motionEvent.getY())) {
                    return true;
                }
                if (hasActiveItem()) {
                    // A move within 200 ms of selecting is counted as handled but does not drag.
                    // After that the repeat-tap flag is dropped and the item follows the finger.
                    if (System.currentTimeMillis() - lastTapTime > 200L) {
                        itemTapPending = false;
                        current = itemManager.getCurrentItem();
                        handled = true;
                        if (motionEvent.getPointerCount() == 2) {
                            multiTouch = true;
                        }
                        dragItem(motionEvent, current);
                    } else {
                        handled = true;
                    }
                }
                // 20 px is the travel threshold that separates a tap from a drag.
                int dx = downX - touchX;
                if (Math.abs(dx) > 20 || Math.abs(downY - touchY) > 20) {
                    touchFlags |= 2;
                    // 滑动了就取消长按，不触发长按事件
                    selectionHelper.cancelLongPress();
                }
                break;
            // A second finger halts grid-cell panning until resetTouchRunnable runs.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchActive = false;
                selectionHelper.onPointerDown(motionEvent);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchActive = false;
                // Panning resumes 500 ms after a secondary finger lifts.
                postDelayed(resetTouchRunnable, 500);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Reports true for both flags at every up or cancel, before any consumer below can
                // return.
                notifyScroll(true, true);
                if (dragHelper.onTouchUp(motionEvent)) {
                    selectionHelper.cancelLongPress();
                    return true;
                }

                // When the swap helper consumes the up, touchFlags is zeroed and the tap logic
                // below is skipped.
                if (selectionHelper.onTouchUp(motionEvent)) {
                    touchFlags = 0;
                    return true;
                }

                rotating = false;
                lastTapTime = 0L;
                touchFlags |= 1;
                // A repeat tap wins over a plain tap. Otherwise a tap without travel schedules the
                // single-tap callback 200 ms later, replacing any earlier one, so onDoubleTap can
                // still cancel it.
                if (itemTapPending) {
                    current = itemManager.getCurrentItem();
                    itemListener.onItemTapped(view, current);
                } else if (isTapGesture()) {
                    removeCallbacks(singleTapRunnable);
                    postDelayed(singleTapRunnable, 200);
                }
                itemTapPending = false;
                selectionHelper.resetSelection();
                // Hold mode returns here, before the resets of rotateHint, moveHelper, touchFlags
                // and multiTouch that follow.
                if (holdMode) {
                    current = itemManager.getCurrentItem();
                    itemListener.onItemDeselected(this, current);
                    return true;
                } else {
                    if (touchMode == 2) {
                        current = itemManager.getCurrentItem();
                        itemListener.onItemActionRequested(this, current);
                    }

                    rotateHint = false;
                    moveHelper.reset();
                    // A tap without travel sets the current item again.
                    if (touchFlags == 1) {
                        current = itemManager.getCurrentItem();
                        itemManager.setCurrentItem(current);
                    }
                    touchFlags = 0;
                    multiTouch = false;
                    // A grid cell left below 0.1 scale is animated back, and the result marks the
                    // event handled.
                    handled = resetSmallGridScale(view, false);
                    postInvalidateOnAnimation();
                }
                break;
            default:
                break;
        }

        // Events that were not consumed by a return above reach the scale detector through
        // handleGestureEvent and, when enabled, forwardScaleEvent.
        boolean isEmpty = forwardScaleEvent(motionEvent, handleGestureEvent(motionEvent, handled));

        current = itemManager.getCurrentItem();
        // Whenever an item is current, the event is always reported as consumed.
        return current == null ? isEmpty : true;
    }

    private boolean isTapGesture() {
        return touchFlags == 1;
    }

    /**
     * Posted 200 ms after a travel-free tap, and cancelled by onDoubleTap when a second tap
     * follows first.
     */
    private Runnable singleTapRunnable = new Runnable() {
        @Override
        public void run() {
            if (itemListener != null) {
                itemListener.onItemsSwapped(ItemView.this, lastSelectedItem, newSelectedItem);
            }
        }
    };

    /**
     * Returning true from onDown lets the detector track the sequence it needs to recognise double
     * taps.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        TapListener() {
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Cancelling the pending single tap means a double tap reports onItemSelected alone.
            if (itemListener != null) {
                removeCallbacks(singleTapRunnable);
                itemListener.onItemSelected(ItemView.this, lastSelectedItem, newSelectedItem);
            }

            doubleTapped = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleTapped = false;
                }
            }, 100);
            return true;
        }
    }

    /**
     * When the selected grid cell's scale is below 0.1, an ItemScaleAnimator is posted to bring it
     * back to 0.1 around the centre of the container's selected cell. A scale of 0.05 animates
     * from 0.05 to 0.1. Returns true in that case, otherwise the flag it was given.
     */
    private boolean resetSmallGridScale(View view, boolean flag) {
        if (itemManager.getCurrentItem() != null
                && itemManager.getCurrentItem() instanceof GridContainerItem
                && getCurrentScale(getContext()) < 0.1f) {
            RectF rectF = ((GridImageItem) ((GridContainerItem) itemManager
                    .getCurrentItem()).getSelectedItem()).getBounds();
            if (rectF != null) {
                view.post(new ItemScaleAnimator(this, getCurrentScale(getContext()), 0.1f,
                        rectF.centerX(), rectF.centerY()));
                return true;
            }
        }
        return flag;
    }

    /**
     * Returns 1.0 when no grid cell is selected, which stays above the 0.1 floor and so never
     * triggers a reset.
     */
    private float getCurrentScale(Context context) {
        BaseItem current = itemManager.getCurrentGridItem();
        return current == null ? 1.0f : current.getDisplayScaleY();
    }

    /**
     * Grid containers, translucent images and, while input is locked, every non-border item are
     * left untouched.
     */
    private void dragItem(MotionEvent event, BaseItem item) {
        if (item instanceof GridContainerItem
                || isInputLocked() && !ItemTypeUtils.isBorderItem(item)) {
            return;
        }
        if (item instanceof TranslucentImageItem) {
            return;
        }

        PointF center = item.getCenterPoint();

        if (rotating && !multiTouch) {
            float angle = GeometryUtils.getVectorAngle(new PointF(event.getX(), event.getY()), center);
            // A jump larger than 300 degrees is taken as wrapping past ±180. For last = 179 and
            // now = -179, the delta is 358, which becomes -358/358 × (360 - 358) = -2.
            float delta = lastAngle - angle;
            if (Math.abs(delta) > 300.0f) {
                delta = -delta / Math.abs(delta) * (360 - Math.abs(delta));
            }
            rotateItem(delta);
            lastAngle = angle;
            float scale = GeometryUtils.distance(event.getX(), event.getY(), center.x, center.y);
            // Growth follows the ratio of the finger distances, so 100 px to 120 px scales by 1.2.
            // Shrinking stops once the display width or length falls below 10.
            if (lastScale != 0.0F) {
                if (scale / lastScale > 1.0F) {
                    item.scaleBy(scale / lastScale, center.x, center.y);
                    // 小于这个高度不能再缩小
                } else if (item.getDisplayWidth() >= 10 && item.getDisplayLength() >= 10) {
                    item.scaleBy(scale / lastScale, center.x, center.y);
                }
            }
            lastScale = scale;
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }

        // One-finger drag in mode 1. The cast requires the current item to be a BorderItem.
        if (touchMode == 1 && !multiTouch && lastTouch != null) {
            float dx = event.getX() - lastTouch.x;
            float dy = event.getY() - lastTouch.y;
            lastTouch.set(event.getX(), event.getY());
            moveBorderItem((BorderItem) item, dx, dy);
            ViewCompat.postInvalidateOnAnimation(this);
        }

        // Mode 2 moves nothing itself; it reports the accumulated offset to the listener, and only
        // for TextItem.
        if (touchMode == 2 && !multiTouch && lastTouch != null) {
            float dx = event.getX() - lastTouch.x;
            float dy = event.getY() - lastTouch.y;
            lastTouch.set(event.getX(), event.getY());
            accumX += dx;
            accumY += dy;
            if (Math.sqrt(accumX * accumX + accumY * accumY) >= 10.0D && item instanceof TextItem) {
                itemListener.onItemMoved(this, item, accumX, accumY);
                accumX = 0;
                accumY = 0;
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Gesture start, gesture end and raw pointer moves need no handling in this view.
     */
    @Override
    public void onGestureStart(MultiTouchDetector detector) {

    }

    @Override
    public void onGestureEnd(MultiTouchDetector detector) {

    }

    @Override
    public void onPointerMove(MotionEvent event, float x, float y, float dx, float dy) {
    }

    /**
     * Translucent items pass the drag to the swap helper. A grid container pans its selected cell,
     * but only when input is unlocked and touchActive is set.
     */
    @Override
    public void onDragMove(MotionEvent event, float dx, float dy) {
        BaseItem item = itemManager.getCurrentItem();
        if (ItemTypeUtils.isTranslucentItem(item)) {
            selectionHelper.onDragMove(event, dx, dy);
        } else if (item != null && ItemTypeUtils.isGridContainerItem(item)) {
            if (!inputLocked && touchActive) {
                GridImageItem selected = itemManager.getCurrentGridItem();
                if (selected == null) {
                    return;
                }
                moveGridImage(selected, dx, dy);
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /**
     * A grid cell or border item grows only while its scale is below 5, and may always shrink. A
     * scale of 4.8 with factor 1.1 becomes 5.28, after which only shrinking is accepted. setScale
     * records the new value and scaleBy applies it about the centre.
     */
    @Override
    public void onScale(MotionEvent event, float scaleFactor, float focusX, float focusY) {
        if (!hasActiveItem()) {
            return;
        }

        BaseItem currentItem = itemManager.getCurrentItem();
        if (currentItem instanceof GridContainerItem) {
            GridImageItem selected = (GridImageItem) ((GridContainerItem) currentItem).getSelectedItem();
            // The grid cell is scaled only while onTouch's own scale forwarding is disabled.
            if (!inputLocked && !scaleEnabled && selected != null) {
                if (getCurrentScale(getContext()) < Math.max(5.0f, 5.0f) || scaleFactor < 1.0f) {
                    selected.setScale(selected.getDisplayScaleY() * scaleFactor);
                    selected.scaleBy(scaleFactor, selected.getCenterX(), selected.getCenterY());
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        } else if (currentItem instanceof BorderItem) {
            if (doubleTapped) {
                return;
            }
            if (currentItem.getDisplayScaleY() < Math.max(5.0f, 5.0f) || scaleFactor < 1.0f) {
                currentItem.setScale(currentItem.getDisplayScaleY() * scaleFactor);
                currentItem.scaleBy(scaleFactor, currentItem.getCenterX(), currentItem.getCenterY());
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /**
     * The long press from the swap helper is handed on to the listener.
     */
    @Override
    public void onItemLongPressed(BaseItem item) {
        AppLogger.logError("ItemView", "onLongPressedSwapItem");
        if (itemListener != null) {
            itemListener.onItemLongPressed(this, item);
        }
    }

    /**
     * The drag helper is enabled again before the listener hears about the swap.
     */
    @Override
    public void onItemSwapped(BaseItem baseItem, BaseItem baseItem2) {
        if (dragHelper != null) {
            dragHelper.setEnabled(true);
        }
        if (itemListener != null) {
            itemListener.onItemsChanged(baseItem, baseItem2);
        }
    }

    /**
     * A finished swap is reported to the listener as a blank tap.
     */
    @Override
    public void onSwapFinished() {
        if (itemListener != null) {
            itemListener.onBlankTapped();
        }
    }

    @Override
    public void onSelectionChanged(BaseItem item) {
    }

    /**
     * Callbacks fired from onTouch, the tap detector, the delayed runnables and the swap helper;
     * the view argument is this view except in onItemTapped, which passes the touched view.
     */
    public interface ItemListener {
        void onBlankTapped();

        void onItemTapped(View view, BaseItem item);

        void onItemMoved(View view, BaseItem item, int dx, int dy);

        void onItemSelected(View view, BaseItem item, BaseItem item2);

        void onItemsChanged(BaseItem item, BaseItem item2);

        void onItemDoubleTapped(View view, BaseItem item);

        void onItemsSwapped(View view, BaseItem item, BaseItem item2);

        void onItemReleased(View view, BaseItem item);

        void onItemsCompared(View view, BaseItem item, BaseItem item2);

        void onItemDeselected(View view, BaseItem item);

        void onItemLongPressed(View view, BaseItem item);

        void onItemSwipedOut(View view, BaseItem item);

        void onItemMenuRequested(View view, BaseItem item);

        void onItemEditRequested(View view, BaseItem item);

        void onItemActionRequested(View view, BaseItem item);
    }

    /**
     * The pending item is drawn and counted as active regardless of timestamp and interactivity.
     */
    public void setPendingItem(BaseItem item) {
        pendingItem = item;
    }

    public void setSelectionLocked(boolean locked) {
        selectionLocked = locked;
    }

    /**
     * Lets grid panning resume after a secondary pointer lifts, and requests a redraw.
     */
    private Runnable resetTouchRunnable = () -> {
        touchActive = true;
        ViewCompat.postInvalidateOnAnimation(this);
    };

    /**
     * The detector's scale factor is used as rotation input to AngleSnapper, and the snapped delta
     * rotates the selected grid cell or the border item about its centre. Cells with position mode
     * 7, or no selected cell, are refused with false; any other current item returns true even
     * when nothing was rotated.
     */
    private class ScaleListener extends ScaleGesture.ScaleGestureListener {

        @Override
        public void onScaleBegin(ScaleGesture detector) {
            super.onScaleBegin(detector);
        }

        @Override
        public boolean onScaleStep(ScaleGesture detector) {
            float factor = detector.getScaleFactor();
            BaseItem current = itemManager.getCurrentItem();
            if (current instanceof GridContainerItem) {
                GridImageItem selected = (GridImageItem) ((GridContainerItem) current).getSelectedItem();
                if (selected == null) {
                    return false;
                }
                if (selected.getPositionMode() == 7) {
                    return false;
                }
                float delta = getRotateTool().computeRotationDelta(selected, factor);
                rotateHint = getRotateTool().isUnlocked();
                selected.rotateBy(delta, selected.getCenterX(), selected.getCenterY());
                postInvalidateOnAnimation();
            } else if (current instanceof BorderItem) {
                float delta = getRotateTool().computeRotationDelta(current, factor);
                rotateHint = getRotateTool().isUnlocked();
                current.rotateBy(delta, current.getCenterX(), current.getCenterY());
                postInvalidateOnAnimation();
            }
            return true;
        }
    }

}
