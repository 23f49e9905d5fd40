/*
 * Shows store items with a state text built from two inputs: download percentages pushed in
 * through setProgress, kept in a map by item key, and whether the item's file is already on the
 * device. setProgress updates the map and rebinds only the row whose key matches; convert then
 * picks the text from the map first and the file check second.
 */
package com.jalralin.instashot.store.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.store.element.StoreElement;

import java.util.HashMap;
import java.util.Map;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Store items with their state: downloaded, downloading (with its percentage) or to download.
 */
public class StoreElementAdapter extends BaseQuickAdapter<StoreElement, BaseViewHolder> {
    private final Context context;
    /**
     * Keyed by getKey rather than by list position, so a percentage survives setNewData and shows
     * again when the same item is bound.
     */
    private final Map<String, Integer> progressByKey = new HashMap<>();

    public StoreElementAdapter(Context context) {
        super(R.layout.item_store_element_layout, null);
        this.context = context;
    }

    /**
     * The download percentage of the item; a negative value ends its download.
     */
    public void setProgress(StoreElement element, int progress) {
        if (progress < 0) {
            progressByKey.remove(element.getKey());
        } else {
            progressByKey.put(element.getKey(), progress);
        }
        // An item that is not in the current list still gets its map entry, but no row is
        // refreshed.
        int index = indexOf(element);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    private int indexOf(StoreElement element) {
        for (int i = 0; i < getData().size(); i++) {
            // A null key never matches, so an item with neither key nor id always gives -1.
            if (element.getKey() != null && element.getKey().equals(getData().get(i).getKey())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void convert(BaseViewHolder helper, StoreElement item) {
        helper.setText(R.id.store_element_name, item.getName() != null ? item.getName() : item.getKey());
        Integer progress = progressByKey.get(item.getKey());
        String state;
        // A running download wins over the file check: at 40 the row shows the downloading text
        // formatted with 40, even if part of the file already exists.
        if (progress != null) {
            state = context.getString(R.string.store_downloading, progress);
        } else if (item.isAvailable()) {
            state = context.getString(R.string.store_downloaded);
        } else {
            state = context.getString(R.string.store_download);
        }
        helper.setText(R.id.store_element_state, state);
    }
}
