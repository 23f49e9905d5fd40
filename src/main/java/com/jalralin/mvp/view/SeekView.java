package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.mvp.presenter.VideoStickerEmojiPresenter;

/**
 * Bound to VideoStickerEmojiPresenter through FragmentContractView. Timeline positions are long.
 */
public interface SeekView extends FragmentContractView<VideoStickerEmojiPresenter> {
    void seekToTimeline(long position);

    void resetSeek();

    void updateCurrentPosition(long position);

    /**
     * Redraws the preview (the video frame and the items over it).
     */
    void requestRender();
}
