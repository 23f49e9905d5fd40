/*
 * Sets text shadow state for ImageTextShadowPresenter: an on-off switch, one color or several,
 * radius and offset as floats, progress values for radius and x offset, reset and refresh, and
 * java.beans property change events.
 */
package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.mvp.presenter.ImageTextShadowPresenter;

import java.beans.PropertyChangeEvent;

public interface ShadowView extends FragmentContractView<ImageTextShadowPresenter> {
    void setShadowEnabled(boolean enabled);

    void onShadowChanged(PropertyChangeEvent event);

    /**
     * Varargs, so calling it with no colors passes an empty array.
     */
    void setShadowColors(int... colors);

    void setShadowColor(int color);

    void setShadowRadius(float value);

    void setShadowOffset(float value);

    void resetShadow();

    void setRadiusProgress(int progress);

    void setOffsetXProgress(float progress);

    void refresh();
}
