/*
 * Extends PickCallback with video events: selection done, click, check with its new state, and
 * preview.
 */
package com.zenvafen.filepicker.callback;

import com.zenvafen.filepicker.entity.VideoFile;

/**
 * 视频选择回调
 */

public interface VideoPickCallback extends PickCallback {

    void onMediaSelectionDone();

    void onVideoClick(VideoFile videoFile);

    void onVideoCheck(VideoFile videoFile, boolean checked);

    void onVideoPreview(VideoFile videoFile);
}
