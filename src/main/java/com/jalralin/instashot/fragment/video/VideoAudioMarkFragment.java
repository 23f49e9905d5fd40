package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoAudioMarkPresenter;
import com.jalralin.mvp.view.AudioClipView;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The beat marks of the audio clip "Key.Selected.Music.Index": the middle button sets a mark at
 * the playhead or removes the one there, the side buttons go to the previous or next mark.
 */
public class VideoAudioMarkFragment extends AudioClipEditFragment<AudioClipView, VideoAudioMarkPresenter>
        implements AudioClipView {

    private ImageView mMarkButton;
    private View mPrevMark;
    private View mNextMark;

    @Override
    protected VideoAudioMarkPresenter onCreatePresenter(@NonNull AudioClipView view) {
        return new VideoAudioMarkPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.first_row).setVisibility(View.GONE);
        view.findViewById(R.id.second_row).setVisibility(View.GONE);
        view.findViewById(R.id.mark_row).setVisibility(View.VISIBLE);
        mMarkButton = view.findViewById(R.id.btn_mark);
        mPrevMark = view.findViewById(R.id.btn_prev_mark);
        mNextMark = view.findViewById(R.id.btn_next_mark);
        super.onViewCreated(view, savedInstanceState);
        mWaveTrack.setOnTrackSeekListener(mPresenter.createSeekListener());
        mMarkButton.setOnClickListener(v -> mPresenter.toggleMark());
        mPrevMark.setOnClickListener(v -> mPresenter.seekToPrevMark());
        mNextMark.setOnClickListener(v -> mPresenter.seekToNextMark());
    }

    /**
     * Keeps the marks set here.
     */
    @Override
    protected void apply() {
        mPresenter.hasRestorableWorkspace();
    }

    /**
     * Back cancels: the marks the clip had when the screen opened come back.
     */
    @Override
    public boolean interceptBackPressed() {
        mPresenter.prepareAndSeek();
        return true;
    }

    @Override
    public void setClipEnabled(boolean enable) {
        mPrevMark.setEnabled(enable);
        mNextMark.setEnabled(enable);
    }

    /**
     * The playhead as a time in the source file: the button shows whether a mark is there.
     */
    @Override
    public void seekClip(long time) {
        mMarkButton.setImageResource(mPresenter.getStepIcon(time));
        mWaveTrack.invalidate();
    }

    @Override
    public void setClipTime(long time) {
        mWaveTrack.setPosition(time);
    }

    @Override
    public void showClipPath(String path) {
        mCurrentTime.setText(path);
    }

    @Override
    public void showClipThumb(byte[] result, AudioClip audioClip) {
        mWaveTrack.setWaveform(result);
    }

    @Override
    public void hideVideoPanel() {
        mWaveTrack.invalidate();
    }

    @Override
    public void showClipRange(AudioClip videoClip, long totalDuration, long position) {
        showRange(videoClip, totalDuration, position);
    }
}
