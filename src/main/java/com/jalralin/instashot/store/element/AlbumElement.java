package com.jalralin.instashot.store.element;

/**
 * A music album of the store (type 5): its tracks are the group's elements.
 */
public class AlbumElement extends StoreElementGroup<StoreAudioInfo> {
    public String albumId;
}
