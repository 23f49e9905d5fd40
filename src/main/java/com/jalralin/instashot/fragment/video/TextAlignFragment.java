/*
 * Builds the opacity tab from the base tab's parts: three sliders, indexes 0 to 2, and three
 * alignment rows. onSliderChanged sends each slider to its presenter setter. The presenter sets
 * them back through setTextSize (slider 0), setTextColor (slider 1) and setAlignment (slider 2),
 * and marks the alignment through setTextAlignment. The Reset view is hidden.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.text.Layout;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.mvp.presenter.ImageTextOpacityPresenter;
import com.jalralin.mvp.view.TextEditView;

import java.beans.PropertyChangeEvent;

/**
 * The text opacity tab: opacity, letter spacing (steps of 0.05) and line spacing (0.6 to 1.0)
 * sliders, and the left, centre and right alignment.
 */
public class TextAlignFragment extends TextStyleTabFragment<TextEditView, ImageTextOpacityPresenter>
        implements TextEditView {

    /**
     * Parallel to ALIGNMENT_NAMES; rows are added in this order, so row i of listLayout stands for
     * ALIGNMENTS[i].
     */
    private static final Layout.Alignment[] ALIGNMENTS = {Layout.Alignment.ALIGN_NORMAL,
            Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE};
    private static final String[] ALIGNMENT_NAMES = {"|\u2261", "\u2261", "\u2261|"};

    @Override
    protected ImageTextOpacityPresenter onCreatePresenter(@NonNull TextEditView view) {
        return new ImageTextOpacityPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetView.setVisibility(View.GONE);
        // Slider maxima: 100 for slider 0, 10 for slider 1, 4 for slider 2.
        setupSlider(0, 100);
        setupSlider(1, 10);
        setupSlider(2, 4);
        for (int i = 0; i < ALIGNMENTS.length; i++) {
            final Layout.Alignment alignment = ALIGNMENTS[i];
            // A final copy per pass lets each row's click keep its own alignment.
            addRow(ALIGNMENT_NAMES[i], 0, v -> mPresenter.setTextAlignment(alignment));
        }
    }

    @Override
    protected void onSliderChanged(int index, int progress) {
        if (index == 0) {
            // Slider 0 is shifted by -10: progress 0..100 maps to -10..90, so 60 sends 50.
            mPresenter.setAlphaProgress(progress - 10);
        } else if (index == 1) {
            mPresenter.setAlphaIndex(progress);
        } else {
            // Any index other than 0 and 1 goes here, that is slider 2.
            mPresenter.setOpacityIndex(progress);
        }
    }

    /**
     * The line spacing index.
     */
    @Override
    public void setAlignment(int alignment) {
        setSlider(2, alignment);
    }

    /**
     * The opacity, as slider progress -10..90.
     */
    @Override
    public void setTextSize(int progress) {
        // Inverse of the shift above: 50 puts slider 0 at 60.
        setSlider(0, progress + 10);
    }

    @Override
    public void refreshLayout() {
        refresh();
    }

    @Override
    public void onTextPropertyChanged(PropertyChangeEvent event) {
        refresh();
    }

    @Override
    public void setTextAlignment(int lineCount, Layout.Alignment align) {
        // lineCount is not used; the row whose alignment matches is marked and all others cleared,
        // and the loop stops at the shorter of the array and the row list.
        for (int i = 0; i < ALIGNMENTS.length && i < listLayout.getChildCount(); i++) {
            listLayout.getChildAt(i).setSelected(ALIGNMENTS[i] == align);
        }
    }

    /**
     * The letter spacing index.
     */
    @Override
    public void setTextColor(int index) {
        setSlider(1, index);
    }
}
