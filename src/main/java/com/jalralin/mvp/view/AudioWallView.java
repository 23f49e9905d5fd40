/*
 * Builds on ProgressView for AlbumWallPresenter. The screen shows a list of StoreElement entries
 * and returns a list of AudioWallAdapter.WallItem objects.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.contract.ProgressView;
import com.jalralin.instashot.adapter.AudioWallAdapter;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.AlbumWallPresenter;

import java.util.List;

public interface AudioWallView extends ProgressView<AlbumWallPresenter> {
    void showAudioWall(List<StoreElement> playlistTuples);

    List<AudioWallAdapter.WallItem> getAudioItems();
}
