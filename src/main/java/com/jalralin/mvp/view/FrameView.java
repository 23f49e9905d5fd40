/*
 * Binds to VideoVolumePresenter: an enable switch, progress, a seek position given as an index
 * plus a time, and current time text.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoVolumePresenter;

public interface FrameView extends BaseFragmentView<VideoVolumePresenter> {
    void setFrameEnabled(boolean enable);

    void setProgress(int progress);

    void setSeekPosition(int index, long timeUs);

    void setCurrentTime(String text);
}
