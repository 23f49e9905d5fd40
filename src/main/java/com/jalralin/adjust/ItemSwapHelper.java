/*
 * Lets the user swap two grid cells: long-press one, drag a translucent copy, and release over
 * another. onTouchDown schedules a long-press runnable. When it fires, it marks the container's
 * selected cell, enables the container border, and adds the copy to the item manager. While the
 * border is enabled, onDragMove moves the copy and marks the cell under the finger. onTouchUp then
 * either exchanges the cells and removes the copy, or starts a drop animation, reporting each
 * stage through SwapCallback. A second pointer or cancelLongPress removes the pending runnable.
 */
package com.jalralin.adjust;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.graphicproc.graphicsitems.TranslucentImageItem;

public class ItemSwapHelper {

    private SwapCallback callback;
    private GraphicItemManager itemManager;
    private GridContainerItem gridContainer;
    /**
     * The lifted cell. It is set only by the long-press runnable, and onTouchUp compares the drop
     * target against it.
     */
    private GridImageItem selectedItem;

    private Context context;
    /**
     * Both view fields hold the displayView argument passed to the constructor.
     */
    private View itemView;
    private View displayView;
    private Runnable longPressRunnable;
    /**
     * Set when the long-press runnable runs. It is cleared by the next down and by
     * cancelLongPress, and read by onTouchUp and resetSelection.
     */
    private boolean longPressTriggered = false;

    private ItemSwapHelper(Context context, View displayView, SwapCallback callback) {
        if (context == null || callback == null || displayView == null) {
            throw new IllegalArgumentException("mContext or callback, displayView may not be null");
        }

        this.context = context;
        this.callback = callback;
        this.itemView = displayView;
        this.displayView = displayView;
        this.itemManager = GraphicItemManager.getInstance(context);
        this.gridContainer = itemManager.getGridContainerItem();

        this.longPressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    longPressTriggered = true;
                    // Lifting needs a container with at least two cells that is also the manager's
                    // current item; otherwise only the flag is set.
                    if (gridContainer != null &&
                            gridContainer.getItemCount() > 1 &&
                            itemManager.getCurrentItem() instanceof GridContainerItem) {
                        // This local shadows the field and is copied into it below, so later touch
                        // events see the lifted cell.
                        GridImageItem selectedItem = (GridImageItem) gridContainer.getSelectedItem();
                        selectedItem.setSelected(true);
                        selectedItem.setSwapMarked(true);
                        ItemSwapHelper.this.selectedItem = selectedItem;

                        gridContainer.setBorderEnabled(true);
                        gridContainer.setSelectedItem(selectedItem);

                        // create the draggable copy of the selected item
                        TranslucentImageItem translucentItem = TranslucentImageItem.create(ItemSwapHelper.this.context,
                                selectedItem);
                        // The copy goes into the item manager, where startSwapAnimation and the
                        // move and up handlers find it through getTranslucentItem.
                        itemManager.addItem(translucentItem);

                        if (callback != null) {
                            callback.onSelectionChanged(itemManager.getGridContainerItem());
                        }

                        startSwapAnimation();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    AppLogger.logErrorWithError("ItemAdjustSwapHelper",
                            "LongPressedRunnable occur exception", e);
                }
            }
        };
    }

    private void startSwapAnimation() {
        TranslucentImageItem translucentItem = itemManager.getTranslucentItem();
        if (displayView != null &&
                ItemTypeUtils.isTranslucentItem(translucentItem) &&
                itemView != null && ItemTypeUtils.isGridImageItem(selectedItem)) {

            // The lift animation is posted rather than run inline, so it runs on a later pass of
            // the view's message queue.
            displayView.post(new SwapLongTouchRunnable(displayView, itemView, selectedItem,
                    translucentItem));
        }

        // onItemLongPressed is reported even when the animation conditions above fail.
        if (callback != null) {
            callback.onItemLongPressed(selectedItem);
        }
    }

    private void invalidateViews() {
        if (displayView != null) {
            displayView.postInvalidateOnAnimation();
        }

        if (itemView != null) {
            itemView.postInvalidateOnAnimation();
        }
    }

    private void invalidateDisplayView() {
        if (displayView != null) {
            displayView.postInvalidateOnAnimation();
        }
    }

    public boolean onTouchDown(MotionEvent ev) {
        if (itemView == null || callback == null || ev == null) {
            AppLogger.logError("ItemAdjustSwapHelper",
                    "mItemView == null || mCallback == null || ev == null may not be null");
            return false;
        }

        if (gridContainer == null) {
            gridContainer = itemManager.getGridContainerItem();
        }

        // A flag left over from the previous gesture is cleared, so the return value of onTouchUp
        // reflects only this touch.
        if (longPressTriggered) {
            longPressTriggered = false;
        }

        // Removing before posting keeps at most one runnable pending. It fires after
        // ViewConfiguration's long-press timeout unless it is removed first.
        itemView.removeCallbacks(longPressRunnable);
        itemView.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        return true;
    }

    public static ItemSwapHelper create(Context context, View displayView, SwapCallback callback) {
        return new ItemSwapHelper(context, displayView, callback);
    }

    public boolean onTouchUp(MotionEvent ev) {
        if (itemView == null || ev == null) {
            AppLogger.logError("ItemAdjustSwapHelper", "mItemView == null || ev == null may not be null");
            return false;
        }

        // Cancels a long press that has not fired yet, so a quick tap never lifts a cell.
        itemView.removeCallbacks(longPressRunnable);

        BaseItem selectedItem2 = null;
        boolean swapped = false;
        // Drop handling runs only for an active lift: the border is enabled and a lifted cell is
        // recorded.
        if (gridContainer != null &&
                gridContainer.isBorderEnabled() &&
                selectedItem != null) {
            // 查找指定的宫格
            for (int i = itemManager.getTotalItemCount() - 1; i >= 0; i--) {
                // Indices are visited from highest to lowest, and the scan stops at the first
                // container that contains the point. That container's selected cell becomes the
                // drop target.
                BaseItem currentItem = itemManager.getItem(i);
                if (currentItem.containsPoint(ev.getX(), ev.getY()) && currentItem instanceof GridContainerItem) {
                    selectedItem2 = ((GridContainerItem)currentItem).getSelectedItem();
                    break;
                }
            }

            //找到，则进行交换
            if (null != selectedItem2 && selectedItem2 != selectedItem && callback != null) {
                // A swap needs a target distinct from the lifted cell, so dropping back on the
                // same cell leaves swapped false.
                AppLogger.logError("ItemAdjustSwapHelper", "start swap grid");
                gridContainer.exchangeItems(selectedItem, (GridImageItem) selectedItem2);
                itemManager.refreshItems();
                AppLogger.logError("ItemAdjustSwapHelper", "finished swap grid");
                swapped = true;
            }

            // Selection, border and swap marks are cleared whether or not a swap happened.
            gridContainer.setSelected(false);
            gridContainer.setBorderEnabled(false);
            gridContainer.setAllSwapMarked(false);
            // Reported here on a swap or when there is no copy to drop; otherwise
            // startDropAnimation reports it with a null target.
            if (swapped || !ItemTypeUtils.isTranslucentItem(itemManager.getTranslucentItem())) {
                callback.onItemSwapped(selectedItem, selectedItem2);
            }
            // onSwapFinished is reported on every up that had an active lift.
            callback.onSwapFinished();
        }

        // After a swap, the copy is removed at once. In every other case, including an up with no
        // lift, startDropAnimation runs; it acts only when both a copy and a lifted cell exist.
        TranslucentImageItem translucentItem = itemManager.getTranslucentItem();
        //删除可拖动的项目
        if (ItemTypeUtils.isTranslucentItem(translucentItem) && swapped) {
            if (gridContainer != null) {
                gridContainer.setSelectedItem((GridImageItem) null);
            }
            itemManager.removeItem(translucentItem);
        } else {
            startDropAnimation();
        }
        invalidateViews();
        // True when cells were swapped or a long press fired, so a quick tap returns false.
        return swapped || longPressTriggered;
    }

    public boolean onPointerDown(MotionEvent ev) {
        if (itemView == null || ev == null) {
            AppLogger.logError("ItemAdjustSwapHelper", "mItemView == null || ev == null may not be null");
            return false;
        }

        int maskedAction = MotionEventCompat.getActionMasked(ev);
        // Only a second pointer going down cancels the pending long press; any other action
        // returns false.
        if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
            itemView.removeCallbacks(longPressRunnable);
            invalidateViews();
            return true;
        }
        return false;
    }

    /**
     * Moves the copy only while a lift is active, marking the cell under the finger with
     * setSwapMarked; true when over a container.
     */
    public boolean onDragMove(MotionEvent ev, float deltaX, float deltaY) {
        // Reads the container from the manager on each call instead of using the cached field.
        GridContainerItem gridContainer = itemManager.getGridContainerItem();
        if (itemManager.getTranslucentItem() == null || gridContainer == null) {
            return false;
        }
        // selected cannot be swapped
        if (!gridContainer.isBorderEnabled()){
            return false;
        }
        // The copy moves by the caller's deltas before the hit test runs.
        itemManager.getTranslucentItem().translateBy(deltaX, deltaY);
        // 查找指定的宫格
        for (int i = itemManager.getTotalItemCount() - 1; i >= 0; i--) {
            BaseItem currentItem = itemManager.getItem(i);
            if (currentItem.containsPoint(ev.getX(), ev.getY())
                    && currentItem instanceof GridContainerItem) {
                GridContainerItem findGridContainer = (GridContainerItem) currentItem;
                GridImageItem gridImageItem = (GridImageItem) findGridContainer.getSelectedItem();
                // Marks the target container's selected cell. All marks are cleared together by
                // setAllSwapMarked on touch up.
                gridImageItem.setSwapMarked(true);
                //刷新出交换切图动画
                invalidateViews();
                return true;
            }
        }
        // Over no container, only the display view is redrawn and the method returns false.
        invalidateDisplayView();
        return false;
    }

    public void cancelLongPress() {
        // This condition only logs; the flag and the pending runnable are reset either way.
        if (longPressRunnable == null || itemView == null || longPressTriggered) {
            AppLogger.logError("ItemAdjustSwapHelper", "remove runnable failed: mLongPressedRunnable == null " +
                    "|| mItemView == null");
        }
        this.longPressTriggered = false;
        itemView.removeCallbacks(longPressRunnable);
    }

    public void resetSelection() {
        // release container
        GridContainerItem gridContainer = itemManager.getGridContainerItem();
        // A border enabled by a fired long press is left in place for onTouchUp to clear.
        if (!longPressTriggered && ItemTypeUtils.isGridContainerItem(gridContainer)) {
            gridContainer.setBorderEnabled(false);
        }
    }

    public interface SwapCallback {
        void onSelectionChanged(BaseItem gridItem);

        void onItemLongPressed(BaseItem gridItem);
        void onItemSwapped(BaseItem srcItem, BaseItem destItem);
        void onSwapFinished();

    }


    /**
     * Posts SwapUpTouchRunnable for the copy and lifted cell, and reports onItemSwapped with a
     * null target. Nothing happens when either one is missing.
     */
    private void startDropAnimation() {
        TranslucentImageItem translucentItem = itemManager.getTranslucentItem();
        if (displayView != null &&
                ItemTypeUtils.isTranslucentItem(translucentItem) &&
                itemView != null && ItemTypeUtils.isGridImageItem(selectedItem) ) {
            displayView.post(new SwapUpTouchRunnable(context, displayView, itemView, selectedItem, translucentItem));
            if (callback != null) {
                callback.onItemSwapped(selectedItem, null);
            }
        }
    }
}
