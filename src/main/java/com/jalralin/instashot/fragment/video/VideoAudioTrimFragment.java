/*
 * Shows the trim screen of an audio clip: a cut bar with a waveform, left and right handles and a
 * play marker, plus labels for the title, the clip length and the start and end times. The
 * presenter owns the cut and playback. It receives the bar's events through its own listener and
 * pushes fractions, labels and the waveform back through the CanvasView callbacks. Both the tick
 * and Back end in confirm.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.widget.AudioEditCutSeekBar;
import com.jalralin.mvp.presenter.VideoAudioTrimPresenter;
import com.jalralin.mvp.view.CanvasView;
import com.jalralin.utils.TimeFormatUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Trims the audio clip "Key.Selected.Music.Index": the cut bar spans the whole file, its handles
 * give the clip's cut start and end, and the range plays in a loop. The tick applies the cut.
 */
public class VideoAudioTrimFragment extends VideoMvpFragment<CanvasView, VideoAudioTrimPresenter>
        implements CanvasView {

    private AudioEditCutSeekBar mCutSeekBar;
    private TextView mAudioName;
    private TextView mCutTime;
    private TextView mStartTime;
    private TextView mTotalTime;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_audio_trim_layout;
    }

    @Override
    protected VideoAudioTrimPresenter onCreatePresenter(@NonNull CanvasView view) {
        return new VideoAudioTrimPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views are looked up before super.onViewCreated, so they are set before the base
        // class's own setup runs.
        mCutSeekBar = view.findViewById(R.id.audio_cut_seekbar);
        mAudioName = view.findViewById(R.id.audio_name);
        mCutTime = view.findViewById(R.id.text_cut_time);
        mStartTime = view.findViewById(R.id.text_start_time);
        mTotalTime = view.findViewById(R.id.text_total_time);
        super.onViewCreated(view, savedInstanceState);
        // The presenter supplies the bar's listener, so handle drags and seeks go straight to it.
        mCutSeekBar.setCutSeekBarListener(mPresenter.createCutSeekBarListener());
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> mPresenter.confirm());
    }

    @Override
    public boolean interceptBackPressed() {
        // Back returns the result of confirm: true means this screen handled the press.
        return mPresenter.confirm();
    }

    @Override
    public void showCanvas() {
        mCutTime.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetCanvas() {
        // INVISIBLE hides the length label but keeps its space in the layout, so the row does not
        // shift.
        mCutTime.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setCanvasEnabled(boolean leftHandle) {
        // The bar's selected state marks the active handle: true for the left one.
        mCutSeekBar.setSelected(leftHandle);
    }

    /**
     * The fraction of the handle just moved.
     */
    @Override
    public void setCanvasSize(float value) {
        mCutSeekBar.invalidate();
    }

    @Override
    public void showCanvasName(String time) {
        mStartTime.setText(time);
    }

    @Override
    public void showCanvasInfo(AudioClip audioClip) {
        mAudioName.setText(audioClip.title);
        // The length label is formatted from the clip's getDuration.
        mCutTime.setText(TimeFormatUtils.formatPreciseTime(audioClip.getDuration()));
    }

    /**
     * The fraction of the cut end.
     */
    @Override
    public void setCanvasRotation(float value) {
        mCutSeekBar.setRightProgress(value);
    }

    /**
     * The fraction of the playhead.
     */
    @Override
    public void setCanvasScale(float value) {
        mCutSeekBar.setPlayProgress(value);
    }

    @Override
    public void showCanvasItem(AudioClip audioClip, long currentPosition) {
        // Only the length label changes; currentPosition is not read here.
        mCutTime.setText(TimeFormatUtils.formatPreciseTime(audioClip.getDuration()));
    }

    @Override
    public void showCanvasLabel(String leftLabel, String rightLabel) {
        mStartTime.setText(leftLabel);
        // The left label sits under the bar's start and the right label under its end.
        mTotalTime.setText(rightLabel);
    }

    @Override
    public void showCanvasThumb(byte[] result, AudioClip audioClip) {
        // The waveform is drawn across the full bar, which spans the whole file.
        mCutSeekBar.setWaveform(result);
    }

    @Override
    public void showCanvasPair(String startText, String durationText) {
        mStartTime.setText(startText);
        mTotalTime.setText(durationText);
    }

    /**
     * The fraction of the cut start.
     */
    @Override
    public void setCanvasAlpha(float value) {
        mCutSeekBar.setLeftProgress(value);
    }

    @Override
    public void setCanvasOffset(float leftFraction, float rightFraction, boolean invalidate) {
        // Sets both handles at once: 0.25 and 0.75 select the middle half of the file.
        mCutSeekBar.setLeftProgress(leftFraction);
        mCutSeekBar.setRightProgress(rightFraction);
    }
}
