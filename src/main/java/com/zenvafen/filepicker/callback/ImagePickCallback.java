/*
 * Extends PickCallback with image events: selection done, click, and check with its new state.
 */
package com.zenvafen.filepicker.callback;

import com.zenvafen.filepicker.entity.ImageFile;

/**
 * 图片选择回调
 */

public interface ImagePickCallback extends PickCallback {

    void onMediaSelectionDone();

    void onImageClick(ImageFile imageFile);

    void onImageCheck(ImageFile imageFile, boolean checked);
}
