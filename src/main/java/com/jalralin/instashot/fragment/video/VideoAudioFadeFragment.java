/*
 * Edits the fade-in and fade-out of an audio clip with two sliders, using the shared audio-edit
 * views of AudioClipEditFragment. For each slider, the first handler passed to onSeekBar gets the
 * progress changes and the second plays the fade. The presenter pushes back the step count, the
 * slider positions and the fades as formatted times through the VideoClipView callbacks below. The
 * tick runs apply, which hands over to the presenter's prepareAndSeek.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoAudioFadePresenter;
import com.jalralin.mvp.view.VideoClipView;
import com.jalralin.utils.TimeFormatUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The fade-in (first slider) and fade-out (second slider) of the audio clip
 * "Key.Selected.Music.Index", in steps of 0.1 s up to 5 s; releasing a slider plays that fade.
 */
public class VideoAudioFadeFragment extends AudioClipEditFragment<VideoClipView, VideoAudioFadePresenter>
        implements VideoClipView {

    @Override
    protected VideoAudioFadePresenter onCreatePresenter(@NonNull VideoClipView view) {
        return new VideoAudioFadePresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dragging the waveform seeks through a listener the presenter builds, so the presenter
        // owns the playhead.
        mWaveTrack.setOnTrackSeekListener(mPresenter.createSeekListener());
        // The first slider's changes go to onLeftTrimChanged as the fade-in, and seekToFadeIn
        // plays it.
        mFirstSeekBar.setOnSeekBarChangeListener(onSeekBar(mPresenter::onLeftTrimChanged, mPresenter::seekToFadeIn));
        // The second slider mirrors the first for the fade-out at the clip's end.
        mSecondSeekBar.setOnSeekBarChangeListener(onSeekBar(mPresenter::onRightTrimChanged, mPresenter::seekToFadeOut));
        ((android.widget.ImageView) view.findViewById(R.id.btn_first)).setImageResource(R.drawable.sign_more);
        ((android.widget.ImageView) view.findViewById(R.id.btn_second)).setImageResource(R.drawable.sign_less);
    }

    @Override
    protected void apply() {
        mPresenter.prepareAndSeek();
    }

    /**
     * The steps both sliders allow.
     */
    @Override
    public void setVideoProgress(int progress) {
        // Both sliders share one maximum: for example, 50 steps when the cap is 5 s in 0.1 s
        // steps.
        mFirstSeekBar.setMax(progress);
        mSecondSeekBar.setMax(progress);
    }

    /**
     * Fade-in, in steps.
     */
    @Override
    public void setVideoVolume(int volume) {
        mFirstSeekBar.setProgress(volume);
    }

    /**
     * Fade-out, in microseconds.
     */
    @Override
    public void seekVideo(long position) {
        // formatPreciseTime turns the microseconds into the text of the second slider's label.
        mSecondValue.setText(TimeFormatUtils.formatPreciseTime(position));
    }

    @Override
    public void showVideoPath(String path) {
        mCurrentTime.setText(path);
    }

    @Override
    public void setVideoTime(long duration) {
        // Moves the waveform's playhead marker to the given time.
        mWaveTrack.setPosition(duration);
    }

    /**
     * Fade-in, in microseconds.
     */
    @Override
    public void setVideoDuration(long duration) {
        mFirstValue.setText(TimeFormatUtils.formatPreciseTime(duration));
    }

    /**
     * Fade-out, in steps.
     */
    @Override
    public void setVideoSpeed(int speed) {
        mSecondSeekBar.setProgress(speed);
    }

    @Override
    public void showVideoRange(AudioClip mediaClipInfo, long totalDuration, long position) {
        // Uses the base class's shared range display.
        showRange(mediaClipInfo, totalDuration, position);
    }

    @Override
    public void showVideoThumb(byte[] waveformData, AudioClip mediaClipInfo) {
        // Only the waveform bytes are used; the clip argument is not read here.
        mWaveTrack.setWaveform(waveformData);
    }
}
