/*
 * Lets a view holder react when a drag or swipe on it starts and ends.
 */
package com.jalralin.dragrecyclerView;

public interface DragStateHolder {

    void onDragStart();
    void onDragEnd();
}
