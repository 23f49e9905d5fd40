/*
 * View contract for AlbumDetailsPresenter: it receives a list of store audio entries and reports
 * the index the user selected.
 */
package com.jalralin.mvp.view;

import com.jalralin.framework.mvp.IMvpView;
import com.jalralin.instashot.store.element.StoreAudioInfo;
import com.jalralin.mvp.presenter.AlbumDetailsPresenter;

import java.util.List;

public interface StoreView extends IMvpView<AlbumDetailsPresenter> {
    void showStoreAudioInfos(List<StoreAudioInfo> storeAudioInfoList);
    int getSelectedIndex();
}
