/*
 * For ImageTextOpacityPresenter: alignment as an int, and as a Layout.Alignment paired with an id,
 * text size from a progress value, text color, layout refresh and java.beans property change
 * events.
 */
package com.jalralin.mvp.view;

import android.text.Layout;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.mvp.presenter.ImageTextOpacityPresenter;

import java.beans.PropertyChangeEvent;

public interface TextEditView extends FragmentContractView<ImageTextOpacityPresenter> {

    void setAlignment(int alignment);

    void setTextSize(int progress);

    void refreshLayout();

    void onTextPropertyChanged(PropertyChangeEvent event);

    void setTextAlignment(int id, Layout.Alignment align);

    void setTextColor(int color);

    void refresh();
}
