/*
 * Keeps multi-selection over a list of SelectableItem as a set of list indexes and mirrors it in
 * each item's selected flag. Selected entries are deleted through the base class as RecentAlbum
 * records matched by file path, or all at once through clearClips when everything is selected.
 * After each change it refreshes the view and reports the selected count.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalralin.instashot.adapter.adjust.SelectableItem;
import com.jalralin.mvp.view.ItemListView;
import com.jalralin.room.entity.RecentAlbum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectionListPresenter extends BaseImagePresenter<ItemListView, PresenterContract> {
    private List<SelectableItem> items = new ArrayList<>();
    /**
     * Indexes into items. They become invalid whenever items changes, so removeSelected clears
     * them and setItems replaces the set.
     */
    private Set<Integer> selectedIndexes = new HashSet<>();

    SelectionListPresenter(@NonNull Context context,
                           @NonNull ItemListView view,
                           @NonNull PresenterContract contract) {
        super(context, view, contract);
    }

    /**
     * Returns false only when nothing is selected. With everything selected, all clips are cleared
     * and the list emptied. Otherwise each selected item is deleted by its id and the view is
     * refreshed.
     */
    boolean removeSelected() {
        if (isAllSelected()) {
            deleteAllItems();
            items.clear();
            deselectAll();
            return true;
        } else if (selectedIndexes.isEmpty()) {
            return false;
        }

        List<SelectableItem> removed = new ArrayList<>();
        for (Integer index : selectedIndexes) {
            SelectableItem item = items.get(index);
            deleteItem(item.id);
            removed.add(item);
        }

        // Items are removed after the loop so the stored indexes still point at the right items
        // while they are being read.
        items.removeAll(removed);
        removed.clear();

        deselectAll();
        view.refreshItem(-1);
        view.updateSelection(getSelectedCount(), false);
        return true;
    }

    /**
     * Deletes the recent album stored under the given file path.
     */
    private void deleteItem(String filePath) {
        // Only filePath is filled in; deleteClip gets a RecentAlbum identified by that path alone.
        RecentAlbum album = new RecentAlbum();
        album.filePath = filePath;
        deleteClip(album);
    }

    private void deleteAllItems() {
        clearClips();
    }

    public int getSelectedCount() {
        return selectedIndexes.size();
    }

    /**
     * If all items are selected, every item is deselected; otherwise every index from 0 to size −
     * 1 is selected. For example, 3 items with 1 selected end with all 3 selected.
     */
    void toggleSelectAll() {
        boolean selected = !isAllSelected();
        int index = 0;
        for (SelectableItem candidate : items) {
            candidate.selected = selected;
            if (selected) {
                selectedIndexes.add(index++);
            } else {
                selectedIndexes.remove(index++);
            }
        }
        view.refreshItem(-1);
        view.updateSelection(getSelectedCount(), isAllSelected());
    }

    public void deselectAll() {
        selectedIndexes.clear();
        for (SelectableItem candidate : items) {
            candidate.selected = false;
        }
    }

    /**
     * An empty list never counts as all selected, so toggleSelectAll on an empty list changes
     * nothing.
     */
    public boolean isAllSelected() {
        return items.size() != 0 && selectedIndexes.size() != 0 && items.size() == selectedIndexes.size();
    }

    /**
     * A null list is ignored. A new list starts with an empty index set, but the items keep
     * whatever selected flags they already carry.
     */
    public void setItems(List<SelectableItem> items) {
        if (items != null) {
            this.items = items;
            selectedIndexes = new HashSet<>();
        }
    }

    /**
     * Flips one item's flag and updates the index set to match. An index outside the list throws
     * from List.get.
     */
    public void toggleSelection(int index) {
        boolean selected = !items.get(index).selected;
        if (selected) {
            selectedIndexes.add(index);
        } else {
            selectedIndexes.remove(index);
        }
        items.get(index).selected = selected;
        view.refreshItem(index);
        view.updateSelection(getSelectedCount(), isAllSelected());
    }
}
