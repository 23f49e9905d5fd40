/*
 * Callbacks the drag helper invokes for swipe dismissal, each move step, the final drop and
 * gesture start.
 */
package com.jalralin.dragrecyclerView;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemDragListener {
    void onItemDismissed(int position);

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDrop(int fromPosition, int toPosition);

    void onDragStateChanged(RecyclerView.ViewHolder viewHolder, int position, int actionState);
}
