/*
 * Edits one clip's volume through VideoVolumePresenter on a 0 to 100 seek bar with a percent
 * label. User moves go to onVolumeChanged, wrapped in beginVolumeDrag and endVolumeDrag while the
 * bar is touched. The presenter answers through setProgress, setFrameEnabled for the mute button
 * and setCurrentTime. Back applies and closes just as the Apply button does.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.mvp.presenter.VideoVolumePresenter;
import com.jalralin.mvp.view.FrameView;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Sets a clip's volume, 0 to 100 %, on one seek bar, or mutes it. The clip index arrives as
 * "Key.Selected.Clip.Index". Letting go of the bar sets the volume on the clip and plays it. Apply
 * closes the screen, Apply to all gives every clip the volume.
 */
public class VideoVolumeFragment extends VideoMvpFragment<FrameView, VideoVolumePresenter>
        implements FrameView {

    private SeekBar volumeSeekBar;
    private TextView volumeText;
    private TextView muteButton;
    private TextView currentTimeText;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_volume_layout;
    }

    @Override
    protected VideoVolumePresenter onCreatePresenter(@NonNull FrameView view) {
        return new VideoVolumePresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoVolumeFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        volumeSeekBar = view.findViewById(R.id.volume_seekbar);
        volumeText = view.findViewById(R.id.volume_text);
        muteButton = view.findViewById(R.id.volume_mute);
        currentTimeText = view.findViewById(R.id.volume_current_time);
        // A maximum of 100 makes the bar's progress the volume percent itself.
        volumeSeekBar.setMax(100);
        muteButton.setOnClickListener(this);
        view.findViewById(R.id.volume_apply).setOnClickListener(this);
        view.findViewById(R.id.volume_apply_all).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
        // Attached after super.onViewCreated, so a setProgress made there comes before any
        // listener exists; setProgress sets the label itself for that case.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user moves reach the presenter; moves from code already come from it.
                    mPresenter.onVolumeChanged(progress);
                }
                // The label follows every change, from code or user; progress 37 reads "37%".
                volumeText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mPresenter.beginVolumeDrag();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPresenter.endVolumeDrag();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.volume_apply) {
            mPresenter.applyAndClose();
        } else if (id == R.id.volume_apply_all) {
            mPresenter.applyToAllClips();
        } else if (id == R.id.volume_mute) {
            mPresenter.toggleMute();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        mPresenter.applyAndClose();
        // Back is always consumed here, so the host never handles it as well.
        return true;
    }

    @Override
    public void setProgress(int progress) {
        // Setting the label here as well covers calls where the value is unchanged, since the
        // SeekBar skips its listener then.
        volumeSeekBar.setProgress(progress);
        volumeText.setText(progress + "%");
    }

    /**
     * Sound on: the mute button offers to mute; off: to unmute.
     */
    @Override
    public void setFrameEnabled(boolean enabled) {
        // The button is selected while sound is off.
        muteButton.setSelected(!enabled);
    }

    @Override
    public void setSeekPosition(int index, long timeUs) {
        // Forwards to the base class's updateItemTime.
        updateItemTime(index, timeUs);
    }

    @Override
    public void setCurrentTime(String text) {
        currentTimeText.setText(text);
    }
}
