/*
 * Lists the recent music with a selection mode on top of the base list. mClips and mItems are
 * parallel: index i of each belongs to row i. showItems rebuilds both and hands mItems to the
 * presenter's clip delegate. refreshItems turns mClips into name and duration rows for setRows.
 * While any row is selected, taps and long presses go to selectAt, and the presenter reports
 * counts back through updateSelection.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.adapter.adjust.SelectableItem;
import com.jalralin.mvp.presenter.AlbumDetailsPresenter2;
import com.jalralin.mvp.view.ItemListView;
import com.jalralin.room.entity.RecentAlbum;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The music used lately (RecentAlbum.db), newest first. A tap picks the song for the music screen.
 * A long press selects a row; while rows are selected a tap selects or unselects one, and the bar
 * above the list selects all rows or deletes the selected ones.
 */
public class RecentAlbumFragment extends AudioListFragment<ItemListView, AlbumDetailsPresenter2> implements ItemListView {

    /**
     * Same order as the rows, so a row position indexes it directly.
     */
    private final List<RecentAlbum> mClips = new ArrayList<>();
    /** The rows' selection, one per entry of mClips; the presenter's selection delegate keeps it. */
    private final List<SelectableItem> mItems = new ArrayList<>();
    private TextView mSelectAll;
    private View mDelete;

    @Override
    protected AlbumDetailsPresenter2 onCreatePresenter(@NonNull ItemListView view) {
        return new AlbumDetailsPresenter2(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mSelectAll = view.findViewById(R.id.btn_select_all);
        mDelete = view.findViewById(R.id.btn_delete_selected);
        super.onViewCreated(view, savedInstanceState);
        // The edit bar with select-all and delete is made visible for this list.
        view.findViewById(R.id.recent_edit_bar).setVisibility(View.VISIBLE);
        // The select-all button calls the presenter's resetDelegate.
        mSelectAll.setOnClickListener(v -> mPresenter.resetDelegate());
        mDelete.setOnClickListener(v -> deleteSelected());
        // Starts with nothing selected: delete disabled and the label asking to select all.
        updateSelection(0, false);
    }

    @Override
    public void showItems(List<RecentAlbum> list) {
        mClips.clear();
        mClips.addAll(list);
        mItems.clear();
        for (RecentAlbum clip : list) {
            // Each row's selection item is built from the clip's file path.
            mItems.add(new SelectableItem(clip.getFilePath()));
        }
        mPresenter.getClipDelegate().setItems(mItems);
        refreshItems();
    }

    private void deleteSelected() {
        // Selected clips are gathered by index, which works only while mItems and mClips stay
        // parallel.
        List<RecentAlbum> selected = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).selected) {
                selected.add(mClips.get(i));
            }
        }
        // The delegate drops the deleted rows from mItems itself.
        if (mPresenter.canTrim()) {
            mClips.removeAll(selected);
            refreshItems();
            // After a delete nothing is selected.
            updateSelection(0, false);
        }
    }

    @Override
    public void refreshItems() {
        List<String[]> rows = new ArrayList<>();
        for (RecentAlbum clip : mClips) {
            // Each row is {name, duration}.
            rows.add(new String[]{clip.getName(), clip.getDuration()});
        }
        setRows(rows);
    }

    @Override
    public void removeItem(int index) {
        // An index out of range is ignored; both lists lose the same index, so they stay parallel.
        if (index >= 0 && index < mClips.size()) {
            mClips.remove(index);
            mItems.remove(index);
            refreshItems();
        }
    }

    @Override
    public void setItemEnabled(int index, boolean enabled) {
        // enabled is not used; the row is only redrawn.
        notifyRow(index);
    }

    @Override
    public void setSelectedIndex(int index) {
        setSelectedItem(index);
    }

    @Override
    public int getSelectedPosition() {
        // mSelectedItem belongs to the base list.
        return mSelectedItem;
    }

    @Override
    public void refreshItem(int index) {
        notifyRow(index);
    }

    @Override
    public void updateSelection(int selectedCount, boolean allSelected) {
        mSelectAll.setText(allSelected ? R.string.draft_unselect_all : R.string.draft_select_all);
        mDelete.setEnabled(selectedCount > 0);
        // 0 selected leaves delete disabled at alpha 0.4; 3 selected enables it at full alpha.
        mDelete.setAlpha(selectedCount > 0 ? 1f : 0.4f);
    }

    @Override
    protected boolean isRowSelected(int position) {
        // A position past mItems counts as not selected.
        return position < mItems.size() && mItems.get(position).selected;
    }

    @Override
    protected void onItemClick(int position) {
        // Once anything is selected, a tap changes the selection and does not open the song.
        if (mPresenter.getClipDelegate().getSelectedCount() > 0) {
            mPresenter.selectAt(position);
        } else {
            mPresenter.processSelectedMediaItem(mClips.get(position), position);
        }
    }

    @Override
    protected boolean onItemLongClick(int position) {
        // A long press always starts or changes the selection and is consumed.
        mPresenter.selectAt(position);
        return true;
    }
}
