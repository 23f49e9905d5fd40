/*
 * Wraps one MediaFile subtype, exposed through getItem with its concrete type intact.
 */
package com.jalralin.event;

import com.zenvafen.filepicker.entity.MediaFile;

public class GenericHolder<T extends MediaFile> {
    private T item;

    public GenericHolder(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

}
