/*
 * Base class for an item made of child items, with one index marking the selected child. The group
 * reports itself selected only when that child is selected. selectedIndex is serialized by Gson,
 * but the transient child list is not.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLogger;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemGroup<T extends BaseItem> extends BaseItem {
    /**
     * -1 means no selection; getSelectedItem returns null for any index outside the list.
     */
    @SerializedName("IG_1")
    protected int selectedIndex = -1;

    protected transient List<T> items = new ArrayList<>();

    public ItemGroup(Context context) {
        super(context);
    }

    @Override
    public boolean isSelected() {
        BaseItem bi = getSelectedItem();
        return bi != null && bi.isSelected();
    }

    @Override
    public void reset() {
        AppLogger.logError("ItemGroup", "release");
        for (BaseItem item : this.items) {
            item.reset();
        }
    }

    public List<T> getItems() {
        return this.items;
    }

    /**
     * Deselecting clears every child's selection but sets the index to 0, so getSelectedItem then
     * returns the first child, if there is one.
     */
    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        if (!isSelected) {
            this.selectedIndex = 0;
            for (BaseItem item : this.items) {
                item.setSelected(false);
            }
        }
    }

    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * A null list is ignored; items already present may be added again.
     */
    public void addItems(List<? extends T> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Uses the list's equals lookup and returns -1 when the item is absent.
     */
    public int indexOfItem(BaseItem item) {
        return this.items.indexOf(item);
    }

    public BaseItem getSelectedItem() {
        if (this.selectedIndex < 0 || this.selectedIndex >= this.items.size()) {
            return null;
        }
        return (BaseItem) this.items.get(this.selectedIndex);
    }

    /**
     * Selects only the child that is identical to the argument and deselects the rest, skipping
     * null entries. If the item is not found, every child ends up deselected, while selectedIndex
     * and the group's selected flag keep their old values.
     */
    public void selectItem(BaseItem selectedItem) {
        for (int i = 0; i < this.items.size(); i++) {
            BaseItem item = (BaseItem) this.items.get(i);
            if (item != null) {
                if (item == selectedItem) {
                    this.selected = true;
                    item.setSelected(true);
                    this.selectedIndex = i;
                } else {
                    item.setSelected(false);
                }
            }
        }
    }
}
