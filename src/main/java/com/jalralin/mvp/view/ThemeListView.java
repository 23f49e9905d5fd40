/*
 * Shows ColorElement themes for ImageTextColorPresenter, sets an index and an int array of colors,
 * and shows an empty state.
 */
package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.presenter.ImageTextColorPresenter;

import java.util.List;

public interface ThemeListView extends FragmentContractView<ImageTextColorPresenter> {
    void showThemes(List<ColorElement> themeList);

    void setThemeIndex(int index);

    void setThemeColors(int[] colors);

    void showEmptyThemes();
}
