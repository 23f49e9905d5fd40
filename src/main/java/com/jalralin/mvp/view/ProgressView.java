/*
 * View contract for VideoEditPreviewPresenter covering progress, duration, the play icon, end of
 * playback and view setup.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoEditPreviewPresenter;

public interface ProgressView extends BaseFragmentView<VideoEditPreviewPresenter> {
    void onPlaybackFinished();

    void setProgress(int progress);

    void showDuration(int duration);

    void initView();

    void setPlayIcon(int resId);
}
