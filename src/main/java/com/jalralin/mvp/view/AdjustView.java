/*
 * Lets a screen bound to ImageTextBorderPresenter take ColorElement styles, a color, an alpha, an
 * enabled flag and integer values, and receive java.beans property change events, each of which
 * carries a property name with its old and new value.
 */
package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.presenter.ImageTextBorderPresenter;

import java.beans.PropertyChangeEvent;
import java.util.List;

public interface AdjustView extends FragmentContractView<ImageTextBorderPresenter> {
    void showStyles(List<ColorElement> list);

    void setEnabledFlag(boolean enable);

    void setColor(int color);

    void setAlpha(float alpha);

    void refreshView();

    void onPropertyChanged(PropertyChangeEvent event);

    /**
     * Varargs, so a call with no values still arrives as an empty array and never as null.
     */
    void setValues(int... values);
}
