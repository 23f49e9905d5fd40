/*
 * Drives long-press drag and horizontal swipe for RecyclerView items through ItemTouchHelper,
 * passing each event to an optional ItemDragListener. onSelectedChanged records the start position
 * when a gesture begins. onMove updates the target on every accepted move. The return to idle
 * reports the whole drag as one drop and resets both positions to -1. While swiping, onChildDraw
 * fades the row itself and clearView restores it, and holders implementing DragStateHolder get
 * start and end callbacks.
 */
package com.jalralin.dragrecyclerView;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private ItemDragListener listener;
    /**
     * Adapter position captured when a drag or swipe starts; set back to -1 after a drop has been
     * reported.
     */
    private int fromPosition;
    private int toPosition;

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A swipe leaves the row translucent through onChildDraw, so full opacity is restored when
        // the view is released.
        viewHolder.itemView.setAlpha(1f);
        if (viewHolder instanceof DragStateHolder) {
            ((DragStateHolder) viewHolder).onDragEnd();
        }

    }

    /**
     * 侧滑支持
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * 设置滑动的时候 拖拽的方向只能是左右
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        int swipeFlag = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlag, swipeFlag);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 设置滑动时的透明度
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls linearly with swipe distance: on a 400 px wide row, a dX of 100 or
            // -100 gives 0.75, and a full-width swipe gives 0.
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * 这个是滑动的时候被调用的
     *
     * @param src          拖动的item
     * @param target       目标位置的item
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder src, RecyclerView.ViewHolder target) {
        // 不同Type之间不能拖动
        if (src != null && target != null) {
            // Only items of the same view type may swap; returning false leaves the dragged item
            // where it is.
            if (src.getItemViewType() != target.getItemViewType()) {
                return false;
            } else {
                // Only the latest target is kept, so a drag across several rows reports its final
                // position at drop time.
                toPosition = target.getAdapterPosition();
                if (listener != null) {
                    listener.onItemMove(src.getAdapterPosition(), target.getAdapterPosition());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            fromPosition = viewHolder.getAdapterPosition();
            if(viewHolder instanceof DragStateHolder) {
                ((DragStateHolder) viewHolder).onDragStart();
            }
        }
        if (listener != null && viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            listener.onDragStateChanged(viewHolder, viewHolder.getAdapterPosition(), actionState);
        }
        // Idle means the gesture has ended; the drop is reported once and both positions are
        // cleared, so a later idle call does not repeat it.
        if (listener != null && fromPosition != -1 && toPosition!=-1 && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            listener.onItemDrop(fromPosition, toPosition);
            fromPosition = -1;
            toPosition = -1;
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        if (listener != null) {
            listener.onItemDismissed(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        // The item must be dragged over a neighbour by 20% of its size before onMove is called.
        return 0.2f;
    }

}
