/*
 * Runs trim and speed panels for VideoRecordPresenter with enable switches, a speed index, seek
 * and trim positions as longs, and play controls with or without a selected index.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoRecordPresenter;

public interface TimelineView2 extends BaseFragmentView<VideoRecordPresenter> {
    void setTrimEnabled(boolean enable);

    void seekToPosition(long position);

    void setPlayControlAt(boolean toPlay, int selectedIndex);

    void showCancel();

    void showSpeedPanel();

    void hideSpeedPanel();

    void setSpeedIndex(int index);

    /**
     * The only query in this interface, which returns trim times as a long array whose length is
     * set by the implementing screen.
     */
    long[] getTrimTimes();

    void setSpeedEnabled(boolean b);

    void setPlayControl(boolean play);

    void hidePreview();

    void setTrimPosition(long timeResult);

    void showTrimPanel();

    void hideTrimPanel();
}
