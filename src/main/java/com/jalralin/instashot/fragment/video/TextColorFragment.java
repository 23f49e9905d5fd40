package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.presenter.ImageTextColorPresenter;
import com.jalralin.mvp.view.ThemeListView;

import java.util.List;

/**
 * The text colour tab: the text opacity and the colour themes of the store.
 */
public class TextColorFragment extends TextStyleTabFragment<ThemeListView, ImageTextColorPresenter>
        implements ThemeListView {

    @Override
    protected ImageTextColorPresenter onCreatePresenter(@NonNull ThemeListView view) {
        return new ImageTextColorPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetView.setVisibility(View.GONE);
        setupSlider(0, 100);
        showThemes(mPresenter.getTextStoreElements());
    }

    @Override
    protected void onSliderChanged(int index, int progress) {
        mPresenter.selectColor(progress - 10);
    }

    @Override
    public void showThemes(List<ColorElement> themeList) {
        listLayout.removeAllViews();
        for (final ColorElement theme : themeList) {
            addRow(theme.name, theme.colors != null && theme.colors.length > 0 ? theme.colors[0] : 0,
                    v -> mPresenter.applyStoreItem(theme));
        }
    }

    /**
     * The opacity, as slider progress -10..90.
     */
    @Override
    public void setThemeIndex(int index) {
        setSlider(0, index + 10);
    }

    @Override
    public void setThemeColors(int[] colors) {
        refresh();
    }

    @Override
    public void showEmptyThemes() {
        refresh();
    }
}
