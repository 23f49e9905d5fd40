/*
 * Shows a ColorElement list for ImageTextLabelPresenter, sets the index and selection, takes an
 * int array of colors, hides the empty state and receives java.beans property change events.
 */
package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.presenter.ImageTextLabelPresenter;

import java.beans.PropertyChangeEvent;
import java.util.List;

public interface FilterListView extends FragmentContractView<ImageTextLabelPresenter> {
    void setIndex(int selectedIndex);

    void setColors(int[] colors);

    void showList(List<ColorElement> list);

    void onValueChanged(PropertyChangeEvent event);

    void setSelection(int index);

    void hideEmpty();
}
