package com.jalralin.instashot.common;

import java.util.List;

/**
 * Told by MediaClipManager about every change to the list of clips.
 */
public interface MediaClipCallback {
    void onItemInserted(int position, MediaClip item);

    void onItemRemoved(int position, MediaClip deletedItem);

    void onItemChanged(int position, MediaClip item);

    void onItemMoved(MediaClip item, int fromPosition, int toPosition);

    void onItemAllInserted(List<MediaClip> mediaClipList);
}
