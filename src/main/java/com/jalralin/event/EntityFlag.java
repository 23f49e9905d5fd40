/*
 * Pairs a FavoriteAlbum with a boolean; the constructor's backup argument becomes flag.
 */
package com.jalralin.event;

import com.jalralin.room.entity.FavoriteAlbum;

public class EntityFlag {
    public FavoriteAlbum entity;
    public boolean flag;

    public EntityFlag(FavoriteAlbum entity, boolean backup) {
        this.entity = entity;
        this.flag = backup;
    }
}
