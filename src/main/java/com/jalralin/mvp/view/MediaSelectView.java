/*
 * Handles a clip list for VideoSortPresenter, with clips arriving either as VideoClip2 or
 * MediaClip lists, each with an index. The screen can select, highlight, remove or scroll to a
 * clip and stop scrolling, reports the clip count and focused index, and sets current and total
 * time text.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoSortPresenter;

import java.util.List;

public interface MediaSelectView extends BaseFragmentView<VideoSortPresenter> {
    void setTabIndex(int index);

    void showMediaClips(List<VideoClip2> clipList, int currentClipIndex);

    void setMediaIndex(int index);

    void removeMedia(int index);

    int getMediaCount();

    void stopScrolling();

    int getFocusedClipIndex();

    void updateCurrentTimeText(String text);

    void updateTotalTimeText(String text);

    void refreshClips();

    void selectItem(int index);

    void showClips(List<MediaClip> clips, int selectedIndex);

    void scrollToClip(int index, long timeUs);

    void highlightClip(int index);
}
