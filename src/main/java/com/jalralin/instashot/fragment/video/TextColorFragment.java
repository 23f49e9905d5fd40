/*
 * Builds the colour tab: an opacity slider and one row per store theme. A row keeps its theme's
 * colour array as its tag. Tapping a row applies the theme and marks every row whose array has the
 * same contents as the theme's. themeColors keeps the last array, so a rebuilt list marks the same
 * row.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.presenter.ImageTextColorPresenter;
import com.jalralin.mvp.view.ThemeListView;

import java.util.Arrays;
import java.util.List;

/**
 * The text colour tab: the text opacity and the colour themes of the store.
 */
public class TextColorFragment extends TextStyleTabFragment<ThemeListView, ImageTextColorPresenter>
        implements ThemeListView {

    /**
     * Null until colours are set; used to mark the matching row when themes are shown again.
     */
    private int[] themeColors;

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
        // Same -10 shift as the opacity slider on the opacity tab: 0..100 sends -10..90.
        mPresenter.selectColor(progress - 10);
    }

    @Override
    public void showThemes(List<ColorElement> themeList) {
        listLayout.removeAllViews();
        for (final ColorElement theme : themeList) {
            // A theme with no colours shows colour 0.
            TextView row = addRow(theme.name, theme.colors != null && theme.colors.length > 0 ? theme.colors[0] : 0,
                    v -> {
                        mPresenter.applyStoreItem(theme);
                        setThemeColors(theme.colors);
                    });
            // The tag lets setThemeColors find the row by its colours later.
            row.setTag(theme.colors);
            // Arrays.equals compares contents, and two null arrays count as equal, so a theme
            // without colours is marked while themeColors is null.
            row.setSelected(Arrays.equals(theme.colors, themeColors));
        }
    }

    /**
     * The opacity, as slider progress -10..90.
     */
    @Override
    public void setThemeIndex(int index) {
        // Inverse of the shift: index 50 puts the slider at 60.
        setSlider(0, index + 10);
    }

    @Override
    public void setThemeColors(int[] colors) {
        // The row of the text's colours is marked.
        themeColors = colors;
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            View row = listLayout.getChildAt(i);
            // Every row carries an int[] tag from showThemes, so the cast holds for rows built
            // there.
            row.setSelected(Arrays.equals((int[]) row.getTag(), colors));
        }
        refresh();
    }

    @Override
    public void showEmptyThemes() {
        // Only a redraw; the rows already shown stay.
        refresh();
    }
}
