package com.jalralin.instashot.adapter.adjust;

/**
 * One row of a list with a multi-select edit mode (the recent music list): the key of the stored
 * row it stands for, and whether it is selected.
 */
public class SelectableItem {
    /**
     * The file path of the recent album, the key of its RecentAlbum row.
     */
    public String id;
    public boolean selected;

    public SelectableItem(String id) {
        this.id = id;
    }
}
