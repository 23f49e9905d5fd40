/*
 * Builds the border tab: one width slider and colour rows, five fixed colours first and then the
 * store styles that have a colour. Slider moves and row taps go to the presenter. Reset in onClick
 * clears the border and zeroes the slider. The presenter moves the slider through setColor and
 * setAlpha, and marks Reset through setEnabledFlag, refreshView and setValues.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.presenter.ImageTextBorderPresenter;
import com.jalralin.mvp.view.AdjustView;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * The text border tab: the border width (0-100 % of the widest border), the border colour and the
 * store's border styles; Reset removes the border.
 */
public class TextBorderFragment extends TextStyleTabFragment<AdjustView, ImageTextBorderPresenter>
        implements AdjustView {

    /**
     * Shown first, with empty labels.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW, Color.BLUE};

    @Override
    protected ImageTextBorderPresenter onCreatePresenter(@NonNull AdjustView view) {
        return new ImageTextBorderPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSlider(0, 100);
        // Store styles are read from the presenter once, when the view is created.
        showStyles(mPresenter.getTextStoreElements());
    }

    @Override
    protected void onSliderChanged(int index, int progress) {
        // There is only slider 0, so index is not checked.
        mPresenter.setBorderWidth(progress);
    }

    @Override
    public void onClick(View v) {
        // Only the Reset view is handled; the slider is zeroed so it matches the removed border.
        if (v == resetView) {
            mPresenter.resetBorder();
            setSlider(0, 0);
        }
    }

    @Override
    public void showStyles(List<ColorElement> list) {
        // Cleared first, so repeated calls do not stack rows.
        listLayout.removeAllViews();
        for (final int color : COLORS) {
            addRow("", color, v -> mPresenter.setBorderColor(color));
        }
        for (final ColorElement style : list) {
            // Styles without colours get no row; a style's row uses only its first colour.
            if (style.colors != null && style.colors.length > 0) {
                addRow(style.name, style.colors[0], v -> mPresenter.setBorderColor(style.colors[0]));
            }
        }
    }

    /**
     * True while there is no border: Reset shows as chosen.
     */
    @Override
    public void setEnabledFlag(boolean enable) {
        resetView.setSelected(enable);
    }

    /**
     * The width, as slider progress.
     */
    @Override
    public void setColor(int progress) {
        setSlider(0, progress);
    }

    @Override
    public void setAlpha(float progress) {
        // The fraction is cut off: 42.7 puts the slider at 42.
        setSlider(0, (int) progress);
    }

    @Override
    public void refreshView() {
        // Reset is marked while the presenter reports no border.
        resetView.setSelected(!mPresenter.hasBorder());
        refresh();
    }

    @Override
    public void onPropertyChanged(PropertyChangeEvent event) {
        refresh();
    }

    @Override
    public void setValues(int... values) {
        // The values are not used; any call unmarks Reset.
        resetView.setSelected(false);
    }
}
