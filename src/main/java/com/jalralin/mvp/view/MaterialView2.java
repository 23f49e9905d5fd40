/*
 * Serves VideoTextFontPresenter by showing StoreElement lists through two calls, setting the
 * index, selected position and an int blur level, removing entries by index through two calls and
 * reporting a count.
 */
package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.VideoTextFontPresenter;

import java.util.List;

public interface MaterialView2 extends FragmentContractView<VideoTextFontPresenter> {
    void refreshMaterials();

    void showMaterials(List<StoreElement> itemList);

    void setMaterialIndex(int index);

    void removeMedia(int index);

    int getMaterialCount();

    void setBlurLevel(int type);

    void setElements(List<StoreElement> elements);

    void setSelectedPosition(int index);

    void removeMaterial(int index);
}
