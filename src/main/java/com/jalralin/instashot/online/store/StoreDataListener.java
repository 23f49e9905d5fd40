package com.jalralin.instashot.online.store;

import com.jalralin.instashot.store.element.StoreElement;

import java.util.List;

/**
 * Told by OnlineStoreClient, on the main thread, when the list of one catalogue type has been
 * (re)loaded or changed, and when one item changed (its file arrived).
 */
public interface StoreDataListener {
    default void onStoreElementsLoaded(int type, List<StoreElement> elements) {
    }

    default void onStoreElementChanged(StoreElement element) {
    }
}
