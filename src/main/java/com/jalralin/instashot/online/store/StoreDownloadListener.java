package com.jalralin.instashot.online.store;

import com.jalralin.instashot.store.element.StoreElement;

/**
 * Follows the downloads of store items, on the main thread. progress is a percentage.
 */
public interface StoreDownloadListener {
    void onDownloadStart(StoreElement element);

    void onDownloadProgress(StoreElement element, int progress);

    void onDownloadFinished(StoreElement element, String path);

    void onDownloadCancelled(StoreElement element, int progress);
}
