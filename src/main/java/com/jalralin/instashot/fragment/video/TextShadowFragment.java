/*
 * Edits a text item's shadow through three sliders, each 0..100, and one row per store colour
 * element. Slider moves are converted by the presenter's percent helpers and then sent to it. The
 * presenter pushes values back through the ShadowView callbacks, which set the sliders or the
 * Reset selection. Reset tells the presenter to turn the shadow off and then zeroes all three
 * sliders here.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.store.element.ColorElement;
import com.jalralin.mvp.presenter.ImageTextShadowPresenter;
import com.jalralin.mvp.view.ShadowView;

import java.beans.PropertyChangeEvent;

/**
 * The text shadow tab: blur, x and y offset sliders (0-100 %) and the store's shadow colours;
 * Reset turns the shadow off.
 */
public class TextShadowFragment extends TextStyleTabFragment<ShadowView, ImageTextShadowPresenter>
        implements ShadowView {

    @Override
    protected ImageTextShadowPresenter onCreatePresenter(@NonNull ShadowView view) {
        return new ImageTextShadowPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSlider(0, 100);
        setupSlider(1, 100);
        setupSlider(2, 100);
        // Only elements with at least one colour get a row, and the first colour is the swatch;
        // the others are skipped.
        for (final ColorElement element : mPresenter.getTextStoreElements()) {
            if (element.colors != null && element.colors.length > 0) {
                addRow(element.name, element.colors[0], v -> mPresenter.applyShadowElement(element));
            }
        }
    }

    @Override
    protected void onSliderChanged(int index, int progress) {
        // The slider indices match the setupSlider calls: 0 blur, 1 x offset, 2 y offset.
        if (index == 0) {
            mPresenter.updateShadowRadius(mPresenter.percentToOffset(progress));
        } else if (index == 1) {
            mPresenter.updateShadowDx(mPresenter.percentToRadius(progress));
        } else {
            mPresenter.updateShadowDy(mPresenter.percentToRadius(progress));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == resetView) {
            mPresenter.toggleShadow(false);
            // The sliders are zeroed through setSlider, which changes progress without fromUser,
            // so no updates go back to the presenter.
            resetShadow();
        }
    }

    /**
     * True while there is no shadow: Reset shows as chosen.
     */
    @Override
    public void setShadowEnabled(boolean enabled) {
        resetView.setSelected(enabled);
    }

    @Override
    public void onShadowChanged(PropertyChangeEvent event) {
        refresh();
    }

    @Override
    public void setShadowColors(int... colors) {
        // A chosen shadow colour means a shadow is shown, so Reset is unmarked.
        resetView.setSelected(false);
    }

    @Override
    public void setShadowColor(int color) {
        // As with several colours, one colour unmarks Reset.
        resetView.setSelected(false);
    }

    @Override
    public void setShadowRadius(float value) {
        // The float is truncated to an int progress: 37.9 becomes 37.
        setSlider(0, (int) value);
    }

    /**
     * The y offset, as slider progress.
     */
    @Override
    public void setShadowOffset(float value) {
        setSlider(2, (int) value);
    }

    @Override
    public void resetShadow() {
        setSlider(0, 0);
        setSlider(1, 0);
        setSlider(2, 0);
    }

    @Override
    public void setRadiusProgress(int progress) {
        setSlider(0, progress);
    }

    @Override
    public void setOffsetXProgress(float progress) {
        setSlider(1, (int) progress);
    }
}
