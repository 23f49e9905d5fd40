/*
 * Built on ProgressView for AlbumDetailsPresenter2, the screen shows RecentAlbum rows and
 * refreshes, removes or enables them by index. It also reports and updates the selection with a
 * selected count and an all-selected flag.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.contract.ProgressView;
import com.jalralin.mvp.presenter.AlbumDetailsPresenter2;
import com.jalralin.room.entity.RecentAlbum;

import java.util.List;

public interface ItemListView extends ProgressView<AlbumDetailsPresenter2> {
    void showItems(List<RecentAlbum> list);

    void refreshItems();

    void removeItem(int index);

    void setItemEnabled(int index, boolean enabled);

    void setSelectedIndex(int index);
    int getSelectedPosition();
    void refreshItem(int index);
    void updateSelection(int selectedCount, boolean allSelected);
}
