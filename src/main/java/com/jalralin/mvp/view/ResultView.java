package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoStickerPresenter;

/**
 * Bound to VideoStickerPresenter. showResult is its only own member.
 */
public interface ResultView extends BaseFragmentView<VideoStickerPresenter> {
    void showResult();

    /**
     * Redraws the preview (the video frame and the items over it).
     */
    void requestRender();
}
