package com.jalralin.instashot.common;

/**
 * Listener of EditorParams, implemented by the presenter of the crop screen, which lays its crop
 * bounds out again when the preview area changes size.
 */
public interface CropContract {
    void onSizeChanged(EditorParams params, int width, int height);

    /**
     * Lays the preview out for a clip shown at the given ratio, width over height.
     */
    void setProgress(float ratio);
}
