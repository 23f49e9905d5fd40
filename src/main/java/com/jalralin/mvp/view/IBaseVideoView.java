/*
 * Declares the callbacks a video presenter uses to push state into its fragment view;
 * getRatioIndex is the only query, every other method returns nothing.
 */
package com.jalralin.mvp.view;

import androidx.annotation.DrawableRes;

import com.jalralin.mvp.presenter.BaseVideoPresenter;
import com.jalralin.mvp.view3.FragmentView;

/**
 * What BaseVideoPresenter asks of its view: play button, canvas size, timestamps and messages.
 */
public interface IBaseVideoView<P extends BaseVideoPresenter> extends FragmentView<P> {

    void setInteractive(boolean interactive);

    void setCanvasSize(int width, int height);

    int getRatioIndex();

    void updateItemTime(int index, long timeUs);

    void setBackgroundRes(@DrawableRes int id);

    void setTimestamp(long timestampUs);

    void setItemDuration(int index, long durationUs);

    void showToast(String text);

    void showMessage(String message);
}
