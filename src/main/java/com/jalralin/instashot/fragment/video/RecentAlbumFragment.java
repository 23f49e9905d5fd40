package com.jalralin.instashot.fragment.video;

import androidx.annotation.NonNull;

import com.jalralin.mvp.presenter.AlbumDetailsPresenter2;
import com.jalralin.mvp.view.ItemListView;
import com.jalralin.room.entity.RecentAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * The music used lately (RecentAlbum.db), newest first. A tap picks the song for the music screen.
 */
public class RecentAlbumFragment extends AudioListFragment<ItemListView, AlbumDetailsPresenter2> implements ItemListView {

    private final List<RecentAlbum> mClips = new ArrayList<>();

    @Override
    protected AlbumDetailsPresenter2 onCreatePresenter(@NonNull ItemListView view) {
        return new AlbumDetailsPresenter2(view);
    }

    @Override
    public void showItems(List<RecentAlbum> list) {
        mClips.clear();
        mClips.addAll(list);
        refreshItems();
    }

    @Override
    public void refreshItems() {
        List<String[]> rows = new ArrayList<>();
        for (RecentAlbum clip : mClips) {
            rows.add(new String[]{clip.getName(), clip.getDuration()});
        }
        setRows(rows);
    }

    @Override
    public void removeItem(int index) {
        if (index >= 0 && index < mClips.size()) {
            mClips.remove(index);
            refreshItems();
        }
    }

    @Override
    public void setItemEnabled(int index, boolean enabled) {
        notifyRow(index);
    }

    @Override
    public void setSelectedIndex(int index) {
        setSelectedItem(index);
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedItem;
    }

    @Override
    public void refreshItem(int index) {
        notifyRow(index);
    }

    @Override
    public void updateSelection(int selectedCount, boolean allSelected) {
    }

    @Override
    protected void onItemClick(int position) {
        mPresenter.processSelectedMediaItem(mClips.get(position), position);
    }
}
