/*
 * For VideoSpeedPresenter: a dialog, a float scale, a prompt with a timeout, and total duration
 * and current time text.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoSpeedPresenter;

public interface SpeedView extends BaseFragmentView<VideoSpeedPresenter> {
    void showDialog();

    void setScale(float scale);

    void showPrompt(String text, int timeout);

    void setTotalDuration(String text);

    void setCurrentTime(String text);
}
