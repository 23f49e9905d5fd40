package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.mvp.presenter.VideoStickerBackPresenter;

/**
 * Bound to VideoStickerBackPresenter. showReplay is its only own member.
 */
public interface ReplayView extends FragmentContractView<VideoStickerBackPresenter> {
    void showReplay();

    /**
     * Redraws the preview (the video frame and the items over it).
     */
    void requestRender();
}
