/*
 * Extends PickCallback with mixed video and image events: selection done, click, check with its
 * new state, and preview.
 */
package com.zenvafen.filepicker.callback;

import com.zenvafen.filepicker.entity.VideoOrImageFile;

/**
 * 视频，图片选择回调
 */

public interface MediaPickCallback extends PickCallback {

    void onMediaSelectionDone();

    void onMediaClick(VideoOrImageFile videoOrImageFile);

    void onMediaCheck(VideoOrImageFile videoOrImageFile, boolean checked);

    void onMediaPreview(VideoOrImageFile videoOrImageFile);
}
