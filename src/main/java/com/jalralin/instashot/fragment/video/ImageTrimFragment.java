/*
 * Lets the user set an image clip's duration with one seek bar, while the presenter drives it
 * through the VolumeView methods. The presenter sets the bar's range and position with
 * setMaxProgress, setProgress or setVolumeLevel. User drags go back to it as
 * setDurationByProgress. The label under the bar is always worked out from the presenter's
 * progressToDuration, never from the raw progress. The three buttons share one onClick that tells
 * them apart by view id.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.mvp.presenter.ImageTrimPresenter;
import com.jalralin.mvp.view.VolumeView;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ViewUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Sets how long an image clip lasts, 0.5 s to 30 s in 0.1 s steps, on one seek bar. The clip index
 * arrives as "Key.Selected.Clip.Index". Apply sets it on the clip, Apply to all on every image
 * clip; Cancel and Back leave the clip as it was.
 */
public class ImageTrimFragment extends VideoMvpFragment<VolumeView, ImageTrimPresenter>
        implements VolumeView {

    private SeekBar durationSeekBar;
    private TextView durationText;
    private View applyAllButton;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_image_trim_layout;
    }

    @Override
    protected ImageTrimPresenter onCreatePresenter(@NonNull VolumeView view) {
        return new ImageTrimPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "ImageTrimFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        durationSeekBar = view.findViewById(R.id.image_duration_seekbar);
        durationText = view.findViewById(R.id.image_duration_text);
        applyAllButton = view.findViewById(R.id.image_apply_all);
        // The fragment listens to all three buttons; onClick dispatches on the id.
        applyAllButton.setOnClickListener(this);
        view.findViewById(R.id.image_apply).setOnClickListener(this);
        view.findViewById(R.id.image_cancel).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reach the presenter, so a position the presenter sets through
                // setProgress is not sent back to it.
                if (fromUser) {
                    mPresenter.setDurationByProgress(progress);
                }
                // The label follows the bar in both cases.
                showDuration(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void showDuration(int progress) {
        // Before the presenter exists the label is left as it is.
        if (mPresenter != null) {
            durationText.setText(TimeFormatUtils.formatPreciseTime(mPresenter.progressToDuration(progress)));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_apply) {
            // Apply calls the presenter's hasRestorableWorkspace; its return value is not used.
            mPresenter.hasRestorableWorkspace();
        } else if (id == R.id.image_apply_all) {
            mPresenter.applyAll();
        } else if (id == R.id.image_cancel) {
            // Cancel removes the screen without calling the presenter.
            removeFragment(ImageTrimFragment.class);
        }
    }

    @Override
    public boolean interceptBackPressed() {
        // Returning true consumes the back press, so nothing else handles it.
        removeFragment(ImageTrimFragment.class);
        return true;
    }

    @Override
    public void setMaxProgress(int max) {
        durationSeekBar.setMax(max);
    }

    @Override
    public void setProgress(int progress) {
        durationSeekBar.setProgress(progress);
        showDuration(progress);
    }

    @Override
    public void setApplyAllEnabled(boolean enabled) {
        ViewUtils.setVisible(applyAllButton, enabled);
    }

    @Override
    public void setVolumeLevel(int level) {
        // The volume level is shown on the same duration bar, label included.
        setProgress(level);
    }

    @Override
    public void setVolumeEnabled(boolean enabled) {
        durationSeekBar.setEnabled(enabled);
    }
}
