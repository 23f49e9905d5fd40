/*
 * Ties one seek bar to the presenter in both directions. A drag sends the raw progress to
 * onOpacityChanged, and the presenter sets the bar back through the CurveView callbacks:
 * setCurveIndex moves it and setCurveEnabled decides whether it can be used. onResume asks for
 * that sync each time the tab is shown again. The delete button goes to onCancel, and both redraw
 * callbacks just call refresh.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.mvp.presenter.VideoStickerAdjustPresenter;
import com.jalralin.mvp.view.CurveView;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The adjust tab: the opacity (10 to 100 %) of the selected image, GIF or emoji sticker, and the
 * button that removes the sticker.
 */
public class VideoStickerAdjustFragment extends VideoMvpFragment<CurveView, VideoStickerAdjustPresenter>
        implements CurveView {

    private SeekBar opacitySeekBar;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_sticker_adjust_layout;
    }

    @Override
    protected VideoStickerAdjustPresenter onCreatePresenter(@NonNull CurveView view) {
        return new VideoStickerAdjustPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        opacitySeekBar = view.findViewById(R.id.sticker_opacity_seekbar);
        // The bar runs 0 to 90, the width of the 10 to 100 range, but no offset is added here;
        // progress goes to the presenter unshifted.
        opacitySeekBar.setMax(90);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setCurveIndex moves the bar with setProgress, which also fires this listener
                // with fromUser false; the check stops the presenter's own updates from echoing
                // back as opacity changes.
                if (fromUser) {
                    mPresenter.onOpacityChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.btn_sticker_delete).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the bar follows a sticker selected while
        // the tab was hidden.
        mPresenter.syncOpacityUi();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sticker_delete) {
            mPresenter.onCancel();
        }
    }

    @Override
    public void requestRender() {
        refresh();
    }

    @Override
    public void setCurveEnabled(boolean enabled) {
        opacitySeekBar.setEnabled(enabled);
    }

    @Override
    public void setCurveIndex(int index) {
        // The index is used directly as progress, so it must be in 0..90 to show as given.
        opacitySeekBar.setProgress(index);
    }

    @Override
    public void resetCurve() {
        refresh();
    }
}
