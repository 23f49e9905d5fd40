package com.jalralin.mvp.view2;

import com.jalralin.mvp.presenter2.AllWallPresenter;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

/**
 * Video and image list view.
 */

public interface MixedListView extends MediaListView<VideoOrImageFile, AllWallPresenter> {

}
