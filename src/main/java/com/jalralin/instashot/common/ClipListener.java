package com.jalralin.instashot.common;

import java.util.List;

/**
 * Told by MediaClipManager about changes to the list of clips, in the editor's terms.
 */
public interface ClipListener {
    /** The list is about to be replaced, e.g. by a draft. */
    void onClipsReset();

    void onClipMoved(MediaClip current, int clipIndex, int toIndex);

    void onClipReplaced(int index, MediaClip first);

    void onClipRemoved(int index, MediaClip clip);

    void onClipInserted(int index, MediaClip clip);

    void onClipListLoaded(List<MediaClip> clips);
}
