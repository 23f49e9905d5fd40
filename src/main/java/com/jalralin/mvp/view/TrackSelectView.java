package com.jalralin.mvp.view;

import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.mvp.presenter.StickerAnimationPresenter;

/**
 * Bound to StickerAnimationPresenter. It adds a change notification and a selected-index lookup.
 */
public interface TrackSelectView extends BaseFragmentView<StickerAnimationPresenter> {
    void notifyTracksChanged();

    int getSelectedIndex();

    void setSelectedItem(BorderItem item);

    /**
     * Redraws the preview (the video frame and the items over it).
     */
    void requestRender();
}
