package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.mvp.presenter.VideoSpeedPresenter;
import com.jalralin.mvp.view.SpeedView;
import com.jalralin.utils.ProgressRangeMapper;
import com.jalralin.utils.ToastUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Changes a clip's speed, 0.2x to 100x, on one seek bar (six equal parts: 0.2-1, 1-2, 2-4, 4-8,
 * 8-32, 32-100). The clip index arrives as "Key.Selected.Clip.Index". Letting go of the bar plays
 * the clip at the new speed; at 10x or more the sound is dropped, which a message says. Apply sets
 * the speed on the clip, Apply to all on every clip; Cancel and Back leave it.
 */
public class VideoSpeedFragment extends VideoMvpFragment<SpeedView, VideoSpeedPresenter>
        implements SpeedView {

    private final ProgressRangeMapper speedMapper = new ProgressRangeMapper(ProgressRangeMapper.getMaxPosition());
    private SeekBar speedSeekBar;
    private TextView speedText;
    private TextView currentTimeText;
    private TextView totalTimeText;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_speed_layout;
    }

    @Override
    protected VideoSpeedPresenter onCreatePresenter(@NonNull SpeedView view) {
        return new VideoSpeedPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoSpeedFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        speedSeekBar = view.findViewById(R.id.speed_seekbar);
        speedText = view.findViewById(R.id.speed_text);
        currentTimeText = view.findViewById(R.id.speed_current_time);
        totalTimeText = view.findViewById(R.id.speed_total_time);
        speedSeekBar.setMax(ProgressRangeMapper.getMaxPosition());
        view.findViewById(R.id.speed_apply).setOnClickListener(this);
        view.findViewById(R.id.speed_apply_all).setOnClickListener(this);
        view.findViewById(R.id.speed_cancel).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mPresenter.onSpeedChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mPresenter.pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPresenter.applySpeedAndPlay();
                if (speedMapper.getValue(seekBar.getProgress()) >= 10.0f) {
                    ToastUtils.showToast(mContext, getString(R.string.speed_exceeding_10x_loss_audio));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.speed_apply) {
            mPresenter.hasRestorableWorkspace();
            removeFragment(VideoSpeedFragment.class);
        } else if (id == R.id.speed_apply_all) {
            mPresenter.applySpeedToAllClips();
            removeFragment(VideoSpeedFragment.class);
        } else if (id == R.id.speed_cancel) {
            removeFragment(VideoSpeedFragment.class);
        }
    }

    @Override
    public boolean interceptBackPressed() {
        removeFragment(VideoSpeedFragment.class);
        return true;
    }

    /**
     * More than one clip: Apply to all is offered.
     */
    @Override
    public void showDialog() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.speed_apply_all).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar position of the speed.
     */
    @Override
    public void setScale(float scale) {
        speedSeekBar.setProgress(Math.round(scale));
    }

    /**
     * The speed as text, in the given colour.
     */
    @Override
    public void showPrompt(String text, int color) {
        speedText.setText(text);
        speedText.setTextColor(color);
    }

    @Override
    public void setTotalDuration(String text) {
        totalTimeText.setText(text);
    }

    @Override
    public void setCurrentTime(String text) {
        currentTimeText.setText(text);
    }
}
