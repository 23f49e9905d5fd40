package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.presenter.VideoRatioPresenter;

import java.util.List;

/**
 * Bound to VideoRatioPresenter. showTabs is varargs, so it accepts any number of int ids,
 * including none.
 */
public interface StoreListView extends BaseFragmentView<VideoRatioPresenter> {
    void showStoreItems(List<ColorElement> list);

    void hideTabs();

    void showTabs(int... ids);

    void setSpeed(float speed);

    void showPosition(int index, int position);

    void setRepeat(boolean isRepeat);

    void setProgressValue(int progress);

    void setStoreVisible(boolean visible);

    void setControlsEnabled(boolean enabled);
}
