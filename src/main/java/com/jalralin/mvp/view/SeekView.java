package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.mvp.presenter.VideoStickerEmojiPresenter;

/**
 * Bound to VideoStickerEmojiPresenter through FragmentContractView. Timeline positions are long.
 */
public interface SeekView extends FragmentContractView<VideoStickerEmojiPresenter> {
    void seekToTimeline(long position);

    void resetSeek();
}
