package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.MediaClip;

/**
 * Playback view that is also told when a clip is selected, updated or reset.
 */
public interface ClipEditView extends PlaybackView {
    void onClipSelected(MediaClip clip);

    void onClipUpdated(MediaClip clip);

    void onClipReset();

    /**
     * Clears the selection of clips and items on the timeline.
     */
    void cancelSelection();

    /**
     * Redraws the preview with the current clips.
     */
    void updatePreview();
}
