/*
 * View contract for MaterialManagePresenter on an image picker: it shows images and the selected
 * count, and drives the refresh, empty-state and empty-view displays.
 */
package com.jalralin.mvp.contract;

import com.jalralin.mvp.commonpresenter.MaterialManagePresenter;
import com.zenvafen.filepicker.entity.ImageFile;

import java.util.List;

public interface ImageSelectView extends BaseFragmentView<MaterialManagePresenter> {
    void hideEmptyView();

    void setSelectedCount(int count);

    void showImages(List<ImageFile> imageFiles);

    void setRefreshing(boolean refreshing);

    void setEmptyState(boolean emptyState);
}
