package com.jalralin.mvp.view;

import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoSortPresenter;

import java.util.List;

/**
 * Bound to VideoSortPresenter. showMediaClips takes the clip list and the current clip index in a
 * single call.
 */
public interface MediaSelectView extends BaseFragmentView<VideoSortPresenter> {
    void setTabIndex(int index);

    void showMediaClips(List<VideoClip2> clipList, int currentClipIndex);

    void setMediaIndex(int index);

    void removeMedia(int index);

    int getMediaCount();
}
