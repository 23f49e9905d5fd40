package com.jalralin.mvp.view2;

import com.jalralin.mvp.presenter2.ImageWallPresenter;
import com.zenvafen.filepicker.entity.ImageFile;

/**
 * Image list view.
 */

public interface ImageListView extends MediaListView<ImageFile, ImageWallPresenter> {

}
