/*
 * Built on ProgressView for AudioFavoritePresenter, it shows FavoriteAlbum lists, refreshes,
 * reports the selected item and receives a file-missing notice.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.contract.ProgressView;
import com.jalralin.mvp.presenter.AudioFavoritePresenter;
import com.jalralin.room.entity.FavoriteAlbum;

import java.util.List;

public interface ResourceListView extends ProgressView<AudioFavoritePresenter> {
    void showResources(List<FavoriteAlbum> list);
    void refreshList();
    int getSelectedItem();
    void notifyFileMissing();
}
