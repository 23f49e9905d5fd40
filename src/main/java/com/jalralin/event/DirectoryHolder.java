/*
 * Carries one mutable Directory reference, typed by a MediaFile subtype so consumers keep that
 * element type.
 */
package com.jalralin.event;

import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

public class DirectoryHolder<T extends MediaFile> {
    public Directory<T> directory;

    public DirectoryHolder(Directory<T> directory) {
        this.directory = directory;
    }
}
