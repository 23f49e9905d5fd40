/*
 * Edits an audio clip's volume with one slider and a mute button, using the shared audio-edit
 * views with the second slider row hidden. Slider drags go to the presenter in percent and update
 * the label at once. On release, the presenter restores and refreshes playback. The presenter sets
 * the slider's maximum and position and the mute icon through the PipView callbacks, and the tick
 * runs prepareAndSeek.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoAudioVolumePresenter;
import com.jalralin.mvp.view.PipView;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The volume of the audio clip "Key.Selected.Music.Index" in percent (0 to 100, to 200 for a
 * voice-over), with a mute button; releasing the slider plays the clip at the new volume.
 */
public class VideoAudioVolumeFragment extends AudioClipEditFragment<PipView, VideoAudioVolumePresenter>
        implements PipView {

    private ImageView mMuteButton;

    @Override
    protected VideoAudioVolumePresenter onCreatePresenter(@NonNull PipView view) {
        return new VideoAudioVolumePresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The first row's button becomes the mute button, and the second row is hidden before
        // super.onViewCreated runs.
        mMuteButton = view.findViewById(R.id.btn_first);
        view.findViewById(R.id.second_row).setVisibility(View.GONE);
        super.onViewCreated(view, savedInstanceState);
        mWaveTrack.setOnTrackSeekListener(mPresenter.createWaveSeekListener());
        mFirstSeekBar.setOnSeekBarChangeListener(onSeekBar(progress -> {
            mPresenter.setVolumeProgress(progress);
            // The label follows the drag directly without waiting for the presenter: progress 150
            // shows "150%".
            mFirstValue.setText(progress + "%");
        }, mPresenter::restoreAndRefresh));
        mMuteButton.setOnClickListener(v -> mPresenter.toggleMute());
    }

    @Override
    protected void apply() {
        mPresenter.prepareAndSeek();
    }

    /**
     * Whether the clip is heard; the clip's type comes with it.
     */
    @Override
    public void setPipVisible(boolean enable, int clipType) {
        // Only enable picks the icon; clipType does not change it here.
        mMuteButton.setImageResource(enable ? R.drawable.icon_audio_sound : R.drawable.icon_audio_sound_off);
    }

    @Override
    public void setPipTime(long time) {
        mWaveTrack.setPosition(time);
    }

    /**
     * The largest volume in percent.
     */
    @Override
    public void setPipIndex(int maxPercent) {
        // SeekBar clamps progress to its max, so a volume of 150 set against a max of 100 would
        // show as 100; the max has to be raised first.
        mFirstSeekBar.setMax(maxPercent);
    }

    /**
     * The volume in percent.
     */
    @Override
    public void setPipLayer(int percent) {
        mFirstSeekBar.setProgress(percent);
        // The label is set here too, so it matches a position the presenter sets.
        mFirstValue.setText(percent + "%");
    }

    @Override
    public void showPipPath(String path) {
        mCurrentTime.setText(path);
    }

    @Override
    public void showPipThumb(byte[] result, AudioClip audioClip) {
        mWaveTrack.setWaveform(result);
    }

    @Override
    public void showPipRange(AudioClip audioClip, long totalDuration, long position) {
        // Uses the base class's shared range display.
        showRange(audioClip, totalDuration, position);
    }

    @Override
    public void showPipDuration(String text) {
        setDurationText(text);
    }
}
