package com.jalralin.instashot.fragment.video;

import androidx.annotation.NonNull;

import com.jalralin.mvp.presenter.VideoStickerBackPresenter;
import com.jalralin.mvp.view.ReplayView;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The sticker screen's Back (VideoStickerFragment asks it first): while the items are in edit
 * mode, Back only leaves it; otherwise the selection is dropped and the screen may close.
 */
public class VideoStickerBackFragment extends VideoMvpFragment<ReplayView, VideoStickerBackPresenter>
        implements ReplayView {

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_sticker_back_layout;
    }

    @Override
    protected VideoStickerBackPresenter onCreatePresenter(@NonNull ReplayView view) {
        return new VideoStickerBackPresenter(view);
    }

    /**
     * True (consumed) when Back only left edit mode.
     */
    @Override
    public boolean interceptBackPressed() {
        return !mPresenter.onBackPressed();
    }

    @Override
    public void showReplay() {
        refresh();
    }

    @Override
    public void requestRender() {
        refresh();
    }
}
