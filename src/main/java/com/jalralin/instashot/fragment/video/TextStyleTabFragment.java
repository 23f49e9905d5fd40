package com.jalralin.instashot.fragment.video;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jalralin.mvp.base.BasePresenter;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Base of the text style tabs: up to three sliders, a list of rows and a reset button, all on
 * fragment_text_style_list_layout. A tab uses the sliders it sets up; the others stay hidden.
 */
public abstract class TextStyleTabFragment<V, P extends BasePresenter<V>> extends VideoMvpFragment<V, P> {

    protected final SeekBar[] sliders = new SeekBar[3];
    protected LinearLayout listLayout;
    protected TextView resetView;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_text_style_list_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        sliders[0] = view.findViewById(R.id.style_seekbar);
        sliders[1] = view.findViewById(R.id.style_seekbar2);
        sliders[2] = view.findViewById(R.id.style_seekbar3);
        for (SeekBar slider : sliders) {
            slider.setVisibility(View.GONE);
        }
        listLayout = view.findViewById(R.id.style_list);
        resetView = view.findViewById(R.id.style_reset);
        resetView.setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows slider index with the range 0..max; a move by the user is reported to onSliderChanged.
     */
    protected void setupSlider(final int index, int max) {
        SeekBar slider = sliders[index];
        slider.setVisibility(View.VISIBLE);
        slider.setMax(max);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    onSliderChanged(index, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    protected void onSliderChanged(int index, int progress) {
    }

    protected void setSlider(int index, int progress) {
        if (sliders[index] != null) {
            sliders[index].setProgress(progress);
        }
    }

    /**
     * Adds a row to the list: its text, a colour swatch when color is not 0, and the click.
     */
    protected TextView addRow(CharSequence text, int color, View.OnClickListener listener) {
        TextView row = new TextView(mContext);
        row.setText(text);
        row.setTextColor(ContextCompat.getColorStateList(mContext, R.color.panel_text_color));
        row.setMinHeight(listLayout.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size));
        if (color != 0) {
            // The colour under a frame that shows it on the dark panel and marks the chosen one.
            row.setBackground(new LayerDrawable(new Drawable[]{new ColorDrawable(color),
                    ContextCompat.getDrawable(mContext, R.drawable.bg_color_cell)}));
        }
        row.setOnClickListener(listener);
        listLayout.addView(row);
        return row;
    }

    public void requestRender() {
        refresh();
    }
}
