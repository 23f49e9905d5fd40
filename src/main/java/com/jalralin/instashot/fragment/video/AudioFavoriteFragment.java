/*
 * Lists the favourite entries the presenter provides, as rows of name and length, keeping the
 * FavoriteAlbum objects in row order. A tap passes the entry and its position to the presenter. If
 * the presenter reports that it could not use the entry, that entry is dropped from the list.
 */
package com.jalralin.instashot.fragment.video;

import androidx.annotation.NonNull;

import com.jalralin.mvp.presenter.AudioFavoritePresenter;
import com.jalralin.mvp.view.ResourceListView;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The favourite music and sound effects (Album.db). A tap picks the entry for the music screen,
 * or downloads it first.
 */
public class AudioFavoriteFragment extends AudioListFragment<ResourceListView, AudioFavoritePresenter> implements ResourceListView {

    /**
     * Same order as the rows; onItemClick indexes it by row position.
     */
    private final List<FavoriteAlbum> mFavorites = new ArrayList<>();

    @Override
    protected AudioFavoritePresenter onCreatePresenter(@NonNull ResourceListView view) {
        return new AudioFavoritePresenter(view);
    }

    @Override
    public void showResources(List<FavoriteAlbum> list) {
        mFavorites.clear();
        mFavorites.addAll(list);
        refreshList();
    }

    /**
     * Rebuilds every row from mFavorites, both after new data arrives and after a local removal.
     */
    @Override
    public void refreshList() {
        List<String[]> rows = new ArrayList<>();
        for (FavoriteAlbum album : mFavorites) {
            rows.add(new String[]{album.getName(), album.getDuration()});
        }
        setRows(rows);
    }

    @Override
    public int getSelectedItem() {
        return mSelectedItem;
    }

    @Override
    public void notifyFileMissing() {
        AppUtils.showToast(mContext, getString(R.string.audio_file_missing));
    }

    @Override
    protected void onItemClick(int position) {
        FavoriteAlbum album = mFavorites.get(position);
        // A false result removes the entry here and rebuilds the rows, so later rows move up by
        // one: removing position 2 of 5 leaves 4 rows, and the old row 3 becomes row 2.
        if (!mPresenter.processSelectedItem(album, position)) {
            mFavorites.remove(position);
            refreshList();
        }
    }
}
