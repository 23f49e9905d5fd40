package com.jalralin.mvp.view2;

import com.jalralin.mvp.presenter2.VideoWallPresenter;
import com.zenvafen.filepicker.entity.VideoFile;

/**
 * Video list view.
 */

public interface VideoListView extends MediaListView<VideoFile, VideoWallPresenter> {

}
