/*
 * Core contract for video-editing screens, joining FragmentView and IBaseVideoView under a
 * presenter type that must extend BaseVideoPresenter. It adds calls for a background drawable,
 * visibility, interaction, enable and playable state, per-item names, times and durations, item
 * details, keyboard and loading dismissal, and messages and toasts. BaseFragmentView extends it,
 * so every screen built on BaseFragmentView has to implement all of these calls as well.
 */
package com.jalralin.mvp.view;

import androidx.annotation.DrawableRes;

import com.jalralin.mvp.view3.FragmentView;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.presenter.BaseVideoPresenter;

import java.util.List;

public interface BaseView<P extends BaseVideoPresenter> extends FragmentView<P>, IBaseVideoView<P> {

    void setBackgroundRes(@DrawableRes int id);

    void setVisibleState(boolean visible);

    void setInteractive(boolean interactive);

    void setEnabledState(boolean visible);

    void setPlayable(boolean playable);

    int getCurrentIndex();

    void showClips(List<MediaClip> list);

    void setItemText(int index, String name);

    void showItemName(int i, int index, String name);

    void updateItemTime(int i, long time);

    void setItemDuration(int i, long durationUs);

    void hideKeyboard();

    void setTimestamp(long timestamp);

    void showItemInfo(BaseItem baseItem);

    public void showMessage(String message);

    void hideLoadingDialog();

    void showToast(String s);
}
