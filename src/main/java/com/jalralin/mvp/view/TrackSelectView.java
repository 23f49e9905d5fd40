package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.StickerAnimationPresenter;

/**
 * Bound to StickerAnimationPresenter. It adds a change notification and a selected-index lookup.
 */
public interface TrackSelectView extends BaseFragmentView<StickerAnimationPresenter> {
    void notifyTracksChanged();

    int getSelectedIndex();
}
