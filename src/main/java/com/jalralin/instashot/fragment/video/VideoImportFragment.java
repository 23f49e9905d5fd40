package com.jalralin.instashot.fragment.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.presenter.VideoImportPresenter;
import com.jalralin.mvp.view.TextureView;
import com.jalralin.mvp.view.TrackEditView;
import com.jalralin.utils.DlgUtils;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ViewUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Trims one video before it is added: the player shows the file under "Key.Selected.Uri", two
 * handles (start and end seek bars) set the cut, and a third bar scrubs inside it. Apply adds the
 * cut clip (to the project, or back to the gallery cart when opened from it); Cancel and Back
 * leave without it.
 * <p>
 * Handle positions are progress values from 0 to 1 over the whole file; the presenter hands them
 * back through setStartOffset (start handle), setZoomScale (end handle) and setEndOffset (play
 * position). Arguments: "Key.From.Selection.Fragment" (opened from the gallery cart, answered by
 * isPlayingState) and "Key.Force.Import.Clip" (add to the project even then, answered by isMuted).
 */
public class VideoImportFragment extends VideoMvpFragment<TrackEditView, VideoImportPresenter>
        implements TrackEditView {

    private static final int SEEK_MAX = 1000;

    private TextureView textureView;
    private ProgressBar progressBar;
    private View contentLayout;
    private SeekBar startSeekBar;
    private SeekBar endSeekBar;
    private SeekBar positionSeekBar;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView cutDurationText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private View noAudioView;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_import_layout;
    }

    @Override
    protected VideoImportPresenter onCreatePresenter(@NonNull TrackEditView view) {
        return new VideoImportPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoImportFragment";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        textureView = view.findViewById(R.id.import_texture_view);
        progressBar = view.findViewById(R.id.import_progressbar);
        contentLayout = view.findViewById(R.id.import_content_layout);
        startSeekBar = view.findViewById(R.id.import_start_seekbar);
        endSeekBar = view.findViewById(R.id.import_end_seekbar);
        positionSeekBar = view.findViewById(R.id.import_position_seekbar);
        startTimeText = view.findViewById(R.id.import_start_time);
        endTimeText = view.findViewById(R.id.import_end_time);
        cutDurationText = view.findViewById(R.id.import_cut_duration);
        currentTimeText = view.findViewById(R.id.import_current_time);
        totalTimeText = view.findViewById(R.id.import_total_time);
        noAudioView = view.findViewById(R.id.import_no_audio);
        startSeekBar.setMax(SEEK_MAX);
        endSeekBar.setMax(SEEK_MAX);
        positionSeekBar.setMax(SEEK_MAX);
        view.findViewById(R.id.import_apply).setOnClickListener(this);
        view.findViewById(R.id.import_cancel).setOnClickListener(this);
        view.findViewById(R.id.import_play).setOnClickListener(this);
        // The presenter is created (and starts loading the file) in super, so the views above
        // must exist first.
        super.onViewCreated(view, savedInstanceState);
        startSeekBar.setOnSeekBarChangeListener(new HandleListener(true));
        endSeekBar.setOnSeekBarChangeListener(new HandleListener(false));
        positionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mPresenter.setCutProgress(progress / (float) SEEK_MAX);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mPresenter.startSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPresenter.onSeekFinished();
            }
        });
    }

    /**
     * A trim handle: the presenter keeps at least one second between the handles and answers the
     * progress it accepted, which the handle snaps to.
     */
    private class HandleListener implements SeekBar.OnSeekBarChangeListener {
        private final boolean left;

        HandleListener(boolean left) {
            this.left = left;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            float accepted = mPresenter.applyCutProgress(progress / (double) SEEK_MAX, left, false);
            int snapped = Math.round(accepted * SEEK_MAX);
            if (snapped != progress) {
                seekBar.setProgress(snapped);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mPresenter.startCut();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mPresenter.stopCut(left);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.import_apply) {
            mPresenter.hasRestorableWorkspace();
        } else if (id == R.id.import_cancel) {
            cancelImport();
        } else if (id == R.id.import_play) {
            mPresenter.togglePlay();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        cancelImport();
        return true;
    }

    private void cancelImport() {
        mPresenter.startProgressUpdate();
        removeFragment(VideoImportFragment.class);
    }

    @Override
    protected void noReport() {
        super.noReport();
        cancelImport();
    }

    @Override
    protected void cancelReport() {
        super.cancelReport();
        cancelImport();
    }

    public void showProgressBar(boolean show) {
        ViewUtils.setVisible(progressBar, show);
    }

    public void setAudioDisabled(boolean disabled) {
        ViewUtils.setVisible(noAudioView, disabled);
    }

    public void setTotalDuration(long durationUs) {
    }

    public void scrollToClip(int index, long offsetUs) {
    }

    public void showErrorDialog(int errorCode, String hint) {
        DlgUtils.postErrorDialogWithWrapper(mActivity, false, hint, errorCode, getReportViewClickWrapper());
    }

    @Override
    public void setTrackVisible(boolean visible) {
        ViewUtils.setVisible(positionSeekBar, visible);
    }

    @Override
    public void seekToTime(long time) {
        currentTimeText.setText(TimeFormatUtils.formatPreciseTime(time));
    }

    /**
     * true sets the start label, false the end label; the time is from the start of the file.
     */
    @Override
    public void setTrackPosition(boolean start, long timeUs) {
        (start ? startTimeText : endTimeText).setText(TimeFormatUtils.formatPreciseTime(Math.max(timeUs, 0)));
    }

    /**
     * The length of the cut.
     */
    @Override
    public void setCurrentTime(long durationUs) {
        cutDurationText.setText(TimeFormatUtils.formatPreciseTime(durationUs));
    }

    @Override
    public void setStartOffset(float progress) {
        startSeekBar.setProgress(Math.round(progress * SEEK_MAX));
    }

    /**
     * The player's size in pixels, fitted to the video's ratio by the presenter.
     */
    @Override
    public void setPlayerSize(int width, int height) {
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        params.width = width;
        params.height = height;
        textureView.setLayoutParams(params);
    }

    @Override
    public void setEndOffset(float progress) {
        positionSeekBar.setProgress(Math.round(progress * SEEK_MAX));
    }

    /**
     * true once the file is loaded: the trim controls show and the progress bar goes.
     */
    @Override
    public void setSelected(boolean selected) {
        ViewUtils.setVisible(contentLayout, selected);
        if (selected) {
            ViewUtils.setVisible(progressBar, false);
        }
    }

    @Override
    public void showClipInfo(MediaClip clip) {
        if (clip != null) {
            totalTimeText.setText(TimeFormatUtils.formatPreciseTime(clip.getOriginalDuration()));
        }
    }

    /**
     * Opened from the gallery cart.
     */
    @Override
    public boolean isPlayingState() {
        return getArguments() != null && getArguments().getBoolean("Key.From.Selection.Fragment", false);
    }

    @Override
    public void setZoomScale(float progress) {
        endSeekBar.setProgress(Math.round(progress * SEEK_MAX));
    }

    /**
     * The editor was started from a share: cancelling then keeps the editor as it is.
     */
    @Override
    public boolean isEditing() {
        Intent intent = mActivity != null ? mActivity.getIntent() : null;
        return intent != null && intent.getBooleanExtra("Key.From.Share.Action", false);
    }

    /**
     * Add the clip to the project even when opened from the gallery cart.
     */
    @Override
    public boolean isMuted() {
        return getArguments() != null && getArguments().getBoolean("Key.Force.Import.Clip", false);
    }

    /**
     * The play position, from the start of the file.
     */
    @Override
    public void setDuration(long timeUs) {
        currentTimeText.setText(TimeFormatUtils.formatPreciseTime(Math.max(timeUs, 0)));
    }
}
