/*
 * Gives every VideoClip edit callback an empty body, so a subclass overrides only what it needs.
 * Three interface callbacks forward to extra hooks: a replacement reaches onItemsChanged, and
 * selection and deselection reach onClipSelected and onClipDeselected. A subclass can override
 * either the interface method or its hook.
 */
package com.jalralin.bitmap;

import androidx.annotation.Nullable;

import com.jalralin.EditListener;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;

/**
 * An EditListener (and item listener) that does nothing, so a caller overrides only the callbacks
 * it needs. A selection change also reaches onClipSelected / onClipDeselected.
 */
public class NoOpListener implements EditListener<VideoClip> {

    @Override
    public void onItemAdded(VideoClip item) {
    }

    @Override
    public void onItemsReplaced(List<VideoClip> items) {
        // A full replacement is passed on as a general change carrying the new list.
        onItemsChanged(items);
    }

    @Override
    public void onItemRemoved(VideoClip item) {
    }

    @Override
    public void onItemMoved(VideoClip item) {
    }

    @Override
    public void onItemSelected(@Nullable VideoClip item) {
        // The item may be null and is passed on unchanged.
        onClipSelected(item);
    }

    @Override
    public void onItemDeselected(@Nullable VideoClip item) {
        onClipDeselected(item);
    }

    @Override
    public void onItemUpdated(VideoClip item, int oldStartTime, int oldEndTime, int newStartTime, int newEndTime) {
    }

    @Override
    public void onPositionChanged(int position) {
    }

    public void onClipSelected(@Nullable VideoClip item) {
    }

    public void onClipDeselected(@Nullable VideoClip item) {
    }

    public void onItemMoved(VideoClip item, int hoverPosition, int oldHoverPosition, int fromIndex, int toIndex) {
    }

    public void onSelectionCleared(@Nullable VideoClip item) {
    }

    /**
     * Takes a raw List; within this class only onItemsReplaced calls it.
     */
    public void onItemsChanged(List items) {
    }

    public void onItemChanged(VideoClip item) {
    }

    public void onStateChanged(int state) {
    }
}
