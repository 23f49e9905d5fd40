/*
 * Backs VideoRatioPresenter by listing ColorElement items through two calls and controlling tabs,
 * speed, repeat, progress, visibility, enable state, center guide lines, scale, blur, selected
 * colors and an unlock page.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.presenter.VideoRatioPresenter;

import java.util.List;

public interface StoreListView extends BaseFragmentView<VideoRatioPresenter> {
    void showStoreItems(List<ColorElement> list);

    void hideTabs();

    /**
     * Varargs, so showTabs() with no ids delivers an empty array.
     */
    void showTabs(int... ids);

    void setSpeed(float speed);

    void showPosition(int index, int position);

    void setRepeat(boolean isRepeat);

    void setProgressValue(int progress);

    void setStoreVisible(boolean visible);

    void setControlsEnabled(boolean enabled);

    void showUnlockPage();

    void setCenterXLineVisible(boolean visible);

    void setCenterYLineVisible(boolean visible);

    /**
     * Gets the current scale together with an initial scale in one call.
     */
    void setScaleValues(float scale, float initialScale);

    void setBlurChecked(boolean checked);

    void setSelectedColors(int[] colors);

    void setRatioTabEnabled(boolean enabled);

    void setBackgroundTabEnabled(boolean enabled);

    void setColorItems(List<ColorElement> items);
}
