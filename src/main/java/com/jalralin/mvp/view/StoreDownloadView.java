/*
 * Lists StoreElement entries for VideoEffectPresenter and shows network-error, empty, refreshing
 * and progress states. It also sets download, payment, restore and revert switches, shows an
 * EffectClip as the selection, seeks by clip index and position, signals that adding an effect
 * finished, and clears the selection.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.mvp.presenter.VideoEffectPresenter;

import java.util.List;

public interface StoreDownloadView extends BaseFragmentView<VideoEffectPresenter> {

    void showStoreElements(List<StoreElement> list);

    void showNetworkError();

    void showEmptyState();

    void hideStoreProgress();

    void setDownloadEnabled(boolean enabled);

    void setRefreshing(boolean refreshing);

    void setPaymentVisible(boolean vis);

    void showSelectedVideo(EffectClip effectClip);

    void setSeekPosition(int clipIndex, long positionUs);

    void onAddEffectFinished();

    void setRestoreEnabled(boolean enabled);

    void setRevertEnabled(boolean enabled);

    void clearSelection();
}
