/*
 * On PresenterFragmentView for GifListPresenter, the screen takes a status code with a message,
 * visibility, loading, download progress paired with a url, and a notice that a GIF was added.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.view3.PresenterFragmentView;
import com.jalralin.mvp.presenter.GifListPresenter;

public interface StatusView extends PresenterFragmentView<GifListPresenter> {
    void showStatus(int code, String message);

    void setStatusVisible(boolean visible);

    void hideStatus();

    void showLoading(boolean loading);

    void setDownloadProgress(int progress, String url);

    void onGifAdded();
}
