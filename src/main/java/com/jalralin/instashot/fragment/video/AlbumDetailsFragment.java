/*
 * Shows the songs of one store album as rows of name and length, keeping the song objects in the
 * same order as the rows so that a row's position picks the matching song. The presenter fills the
 * list through showStoreAudioInfos, and a tap hands that song and its position back to the
 * presenter.
 */
package com.jalralin.instashot.fragment.video;

import androidx.annotation.NonNull;

import com.jalralin.instashot.store.element.StoreAudioInfo;
import com.jalralin.mvp.presenter.AlbumDetailsPresenter;
import com.jalralin.mvp.view.StoreView;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The songs of one store album, chosen by its index among the albums ("Key.Selected.Store.Music").
 */
public class AlbumDetailsFragment extends AudioListFragment<StoreView, AlbumDetailsPresenter> implements StoreView {

    /**
     * Parallel to the rows given to setRows: index i here is row i on screen, which onItemClick
     * relies on.
     */
    private final List<StoreAudioInfo> mSongs = new ArrayList<>();

    @Override
    protected AlbumDetailsPresenter onCreatePresenter(@NonNull StoreView view) {
        return new AlbumDetailsPresenter(view);
    }

    @Override
    public void showStoreAudioInfos(List<StoreAudioInfo> storeAudioInfoList) {
        // Clearing first makes each call replace the list rather than append, so row positions
        // restart at 0.
        mSongs.clear();
        mSongs.addAll(storeAudioInfoList);
        List<String[]> rows = new ArrayList<>();
        for (StoreAudioInfo info : mSongs) {
            // A locked track is marked as the filter list marks a pro filter.
            rows.add(new String[]{info.getUnlockType() != 0 ? info.getName() + " " + getString(R.string.pro_item)
                    : info.getName(), info.duration});
        }
        setRows(rows);
    }

    @Override
    public int getSelectedIndex() {
        // Stays at the base class's -1 until setSelectedItem is called.
        return mSelectedItem;
    }

    @Override
    protected void onItemClick(int position) {
        // The position comes from the adapter, so it is a valid index into mSongs while rows and
        // songs are built together.
        mPresenter.processSelectedMediaItem(mSongs.get(position), position);
    }
}
