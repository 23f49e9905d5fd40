/*
 * Shows the label controls of a text item: one slider from 0 to 100 that the presenter reads as a
 * value 10 lower, and one row per store colour element. The presenter drives this view through the
 * FilterListView callbacks; most of them only call refresh, while setIndex moves the slider and
 * setSelection marks Reset.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.presenter.ImageTextLabelPresenter;
import com.jalralin.mvp.view.FilterListView;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * The text label tab: the label opacity and the store's label themes; Reset removes the label.
 */
public class TextLabelFragment extends TextStyleTabFragment<FilterListView, ImageTextLabelPresenter>
        implements FilterListView {

    @Override
    protected ImageTextLabelPresenter onCreatePresenter(@NonNull FilterListView view) {
        return new ImageTextLabelPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Slider 0 spans 0..100; onSliderChanged and setIndex shift by 10 in opposite directions,
        // so the two stay in step.
        setupSlider(0, 100);
        showList(mPresenter.getTextStoreElements());
    }

    @Override
    protected void onSliderChanged(int index, int progress) {
        // Progress 0 becomes -10 and 100 becomes 90; for example, progress 60 sends 50.
        mPresenter.selectLabel(progress - 10);
    }

    @Override
    public void onClick(View v) {
        if (v == resetView) {
            mPresenter.resetLabel();
        }
    }

    /**
     * The label opacity, as slider progress -10..90.
     */
    @Override
    public void setIndex(int selectedIndex) {
        // This is the inverse of onSliderChanged: index 50 puts the slider at 60.
        setSlider(0, selectedIndex + 10);
    }

    @Override
    public void setColors(int[] colors) {
        refresh();
    }

    @Override
    public void showList(List<ColorElement> list) {
        listLayout.removeAllViews();
        for (final ColorElement element : list) {
            // An element with no label colours gets colour 0, which addRow treats as no swatch.
            addRow(element.name, element.labelColors != null && element.labelColors.length > 0
                    ? element.labelColors[0] : 0, v -> mPresenter.applyStoreLabel(element));
        }
    }

    @Override
    public void onValueChanged(PropertyChangeEvent event) {
        refresh();
    }

    /**
     * The label type; -1 (no label) shows Reset as chosen.
     */
    @Override
    public void setSelection(int index) {
        resetView.setSelected(index == -1);
    }

    @Override
    public void hideEmpty() {
        refresh();
    }
}
