/*
 * View contract for MaterialShowPresenter on an image wall: it shows images, a duration, and
 * loading and empty states, refreshes, and reports whether editing is on.
 */
package com.jalralin.mvp.contract;

import com.jalralin.mvp.commonpresenter.MaterialShowPresenter;
import com.zenvafen.filepicker.entity.ImageFile;

import java.util.List;

public interface ImageWallView extends BaseFragmentView<MaterialShowPresenter> {
    void showDuration(long duration);
    void refresh();
    void showImageList(List<ImageFile> imageFiles);
    void setLoading(boolean loading);
    void showEmpty();
    boolean isEditing();
}
