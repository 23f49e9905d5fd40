package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoStickerPresenter;

/**
 * Bound to VideoStickerPresenter. showResult is its only own member.
 */
public interface ResultView extends BaseFragmentView<VideoStickerPresenter> {
    void showResult();
}
