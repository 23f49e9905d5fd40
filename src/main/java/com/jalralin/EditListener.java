package com.jalralin;

import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;

/**
 * Told by DataSourceProvider about changes to its clips, last registered listener first.
 */
public interface EditListener<T extends VideoClip> {

    void onItemAdded(T item);

    /**
     * Gets the whole list passed to addClips, including items that were skipped.
     */
    void onItemsReplaced(List<T> items);

    void onItemRemoved(T item);

    void onItemMoved(T item);

    void onItemSelected(T item);

    void onItemDeselected(T item);

    void onItemUpdated(VideoClip item, int oldStartTime, int oldEndTime, int newStartTime, int newEndTime);

    /**
     * Called when the rows are cleared; position is the row passed to clearRows.
     */
    void onPositionChanged(int position);
}
