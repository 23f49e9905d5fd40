/*
 * Pairs a MediaFile with an int position; position is public while the entity stays private.
 */
package com.jalralin.event;

import com.zenvafen.filepicker.entity.MediaFile;

public class EntityPosition {
    public int position;
    private MediaFile entity;

    public EntityPosition(MediaFile entity, int position) {
        this.entity = entity;
        this.position = position;
    }
}
