/*
 * Shared view contract for gallery walls: a loading state, a media list and directories, typed by
 * media kind and wall presenter.
 */
package com.jalralin.mvp.view2;

import com.jalralin.mvp.contract.BaseFragmentView;
import com.jalralin.mvp.presenter2.BaseWallPresenter;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.List;

/**
 * Media list view.
 */

public interface MediaListView<M extends MediaFile, P extends BaseWallPresenter> extends BaseFragmentView<P> {

    void setLoading(boolean visible);

    void showMediaList(List<M> list);

    void showDirectories(List<Directory<M>> directories);
}
