/*
 * Pairs a FavoriteAlbum with a string label, both public and reassignable after construction.
 */
package com.jalralin.event;

import com.jalralin.room.entity.FavoriteAlbum;

public class EntityLabel {
    public FavoriteAlbum entity;
    public String label;

    public EntityLabel(FavoriteAlbum album, String label) {
        entity = album;
        this.label = label;
    }
}
