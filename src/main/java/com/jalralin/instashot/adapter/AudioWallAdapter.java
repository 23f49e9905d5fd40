package com.jalralin.instashot.adapter;

import android.content.Context;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.store.element.StoreElement;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The album wall: one row per store album (item type 2), after an optional slot of another type
 * (such as the ad container) that AlbumWallPresenter counts in the positions but skips.
 */
public class AudioWallAdapter extends XBaseAdapter<AudioWallAdapter.WallItem> {

    public static class WallItem {
        private final int itemType;
        private final StoreElement element;

        public WallItem(int itemType, StoreElement element) {
            this.itemType = itemType;
            this.element = element;
        }

        public int getItemType() {
            return itemType;
        }

        public StoreElement getElement() {
            return element;
        }
    }

    public AudioWallAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_audio_row_layout;
    }

    @Override
    protected void convert(XBaseViewHolder holder, WallItem item) {
        holder.setText(R.id.music_name_tv, item.getElement() != null ? item.getElement().getName() : "");
        holder.setText(R.id.music_duration, "");
    }
}
