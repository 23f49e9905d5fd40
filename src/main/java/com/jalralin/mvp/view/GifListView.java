/*
 * Built on PresenterFragmentView for GifStickerPresenter, the screen takes GifData lists through
 * two calls, along with error codes with messages, an empty state, and refresh, loading, visible
 * and searchable flags.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.view3.PresenterFragmentView;
import com.jalralin.instashot.entity.GifData;
import com.jalralin.libhttputil.retrofit.LifecycleProvider;
import com.jalralin.mvp.presenter.GifStickerPresenter;

import java.util.List;

public interface GifListView extends PresenterFragmentView<GifStickerPresenter> {
    void setGifRefresh(boolean refresh);

    void showGifList(List<GifData> list);

    void appendGifList(List<GifData> list);

    void showGifError(int code, String message);

    void showGifEmpty();

    void setGifVisible(boolean visible);

    void setGifLoading(boolean loading);

    void setGifRefreshState(boolean refresh, boolean loading);

    void setGifSearchable(boolean searchable);

    /**
     * Hands out the screen's LifecycleProvider, the type defined in the libhttputil retrofit
     * package.
     */
    LifecycleProvider getLifecycleProvider();
}
