/*
 * Shows playback of the whole project and lets the user play, pause and scrub it, while the
 * presenter drives all state. The presenter pushes state in through setProgress, showDuration,
 * setPlayIcon and onPlaybackFinished. User input goes back as togglePlay, or as a drag sequence:
 * stopProgressUpdate on touch, updateProgressUi while moving, then seekToTimeAndUpdate on release.
 * Bar values are multiplied by 1000 before they reach the presenter or the time formatter.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.mvp.presenter.VideoEditPreviewPresenter;
import com.jalralin.mvp.view.ProgressView;
import com.jalralin.utils.TimeFormatUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Full-screen preview of the whole project over the editor: play/pause, a seek bar in
 * milliseconds and the current and total time. Back closes it through the presenter.
 */
public class VideoEditPreviewFragment extends VideoMvpFragment<ProgressView, VideoEditPreviewPresenter>
        implements ProgressView {

    private ImageView playButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_edit_preview_layout;
    }

    @Override
    protected VideoEditPreviewPresenter onCreatePresenter(@NonNull ProgressView view) {
        return new VideoEditPreviewPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoEditPreviewFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        playButton = view.findViewById(R.id.edit_preview_play);
        seekBar = view.findViewById(R.id.edit_preview_seekbar);
        currentTimeText = view.findViewById(R.id.edit_preview_current_time);
        totalTimeText = view.findViewById(R.id.edit_preview_total_time);
        // The views are found before super, which creates the presenter, so the presenter's first
        // calls into this view find these fields already set.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView() {
        playButton.setOnClickListener(v -> mPresenter.togglePlay());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The presenter's own setProgress calls also arrive here with fromUser false, so
                // only drags are forwarded. The current time label is updated in both cases and so
                // follows playback as well.
                if (fromUser) {
                    // For example, bar value 2500 reaches the presenter as 2,500,000.
                    mPresenter.updateProgressUi(progress * 1000L);
                }
                currentTimeText.setText(TimeFormatUtils.formatClipTime(progress * 1000L));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Progress updates stop while the thumb is held, so playback does not move the
                // thumb under the finger.
                mPresenter.stopProgressUpdate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The seek happens once, at the value where the thumb was released.
                mPresenter.seekToTimeAndUpdate(bar.getProgress() * 1000L);
            }
        });
    }

    @Override
    public boolean interceptBackPressed() {
        // The presenter closes the preview itself.
        mPresenter.startProgressUpdate();
        // Returning true tells the caller that Back has been handled here.
        return true;
    }

    @Override
    public void onPlaybackFinished() {
        setPlayIcon(R.drawable.ic_preview_replay);
    }

    @Override
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void showDuration(int duration) {
        // The bar's range uses the same unit as the values setProgress receives; the total-time
        // label scales it by 1000, as the drag values are.
        seekBar.setMax(duration);
        totalTimeText.setText(TimeFormatUtils.formatClipTime(duration * 1000L));
    }

    @Override
    public void setPlayIcon(int resId) {
        playButton.setImageResource(resId);
    }
}
