package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.widget.WaveTrackSeekBar;
import com.jalralin.mvp.base.BasePresenter;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Base of the panels that edit one audio clip on the timeline (fade, volume, beat marks): the
 * clip's waveform with the playhead, the playhead's time in the clip and the clip's length, up to
 * two rows of a button and a slider, and the tick that applies the edit.
 */
public abstract class AudioClipEditFragment<V, P extends BasePresenter<V>> extends VideoMvpFragment<V, P> {

    protected WaveTrackSeekBar mWaveTrack;
    protected TextView mCurrentTime;
    protected TextView mTotalTime;
    protected SeekBar mFirstSeekBar;
    protected SeekBar mSecondSeekBar;
    protected TextView mFirstValue;
    protected TextView mSecondValue;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_audio_edit_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mWaveTrack = view.findViewById(R.id.wave_track_seekbar);
        mCurrentTime = view.findViewById(R.id.text_current_time);
        mTotalTime = view.findViewById(R.id.text_total_time);
        mFirstSeekBar = view.findViewById(R.id.first_seekbar);
        mSecondSeekBar = view.findViewById(R.id.second_seekbar);
        mFirstValue = view.findViewById(R.id.first_value);
        mSecondValue = view.findViewById(R.id.second_value);
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> apply());
    }

    /**
     * Applies the edit and closes the panel.
     */
    protected abstract void apply();

    @Override
    public boolean interceptBackPressed() {
        apply();
        return true;
    }

    public void setDurationText(String text) {
        mTotalTime.setText(text);
    }

    /**
     * False while the playhead is dragged.
     */
    public void setSeeking(boolean seeking) {
        mFirstSeekBar.setEnabled(seeking);
        mSecondSeekBar.setEnabled(seeking);
    }

    protected void showRange(AudioClip clip, long totalDurationUs, long positionUs) {
        mWaveTrack.setClip(clip, totalDurationUs);
        mWaveTrack.setPosition(positionUs);
    }

    protected static SeekBar.OnSeekBarChangeListener onSeekBar(final ProgressListener change, final Runnable stop) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    change.onProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (stop != null) {
                    stop.run();
                }
            }
        };
    }

    protected interface ProgressListener {
        void onProgress(int progress);
    }
}
