package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.jalralin.mvp.presenter.VideoRecordPresenter;
import com.jalralin.mvp.view.IBaseVideoView;
import com.jalralin.mvp.view.TimelineView2;
import com.jalralin.utils.TimeFormatUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The voice-over panel: the record button starts a take at the playhead while the video plays
 * muted, and stops it; the take becomes an audio clip of the timeline. The delete button removes
 * the take under the playhead, the tick keeps the takes, the cross asks before dropping them.
 */
public class VideoRecordFragment extends VideoMvpFragment<TimelineView2, VideoRecordPresenter>
        implements TimelineView2 {

    private TextView mRecordButton;
    private View mDeleteButton;
    private View mApplyButton;
    private long mRecordStartUs = -1;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_record_layout;
    }

    @Override
    protected VideoRecordPresenter onCreatePresenter(@NonNull TimelineView2 view) {
        return new VideoRecordPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRecordButton = view.findViewById(R.id.btn_record);
        mDeleteButton = view.findViewById(R.id.btn_delete);
        mApplyButton = view.findViewById(R.id.btn_apply);
        super.onViewCreated(view, savedInstanceState);
        mRecordButton.setOnClickListener(v -> {
            if (mPresenter.isRecording()) {
                mPresenter.stopRecording();
            } else {
                mPresenter.startRecording();
            }
        });
        mDeleteButton.setOnClickListener(v -> mPresenter.deleteClipAtPosition());
        mApplyButton.setOnClickListener(v -> mPresenter.hasRestorableWorkspace());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> mPresenter.handleBack());
    }

    @Override
    public boolean interceptBackPressed() {
        return mPresenter.handleBack();
    }

    @Override
    public void setTrimEnabled(boolean enable) {
        mDeleteButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * The playhead while a take is recorded, or -1 when none is.
     */
    @Override
    public void seekToPosition(long position) {
        if (position >= 0 && mRecordStartUs >= 0 && mRecordButton.isSelected()) {
            mRecordButton.setText(TimeFormatUtils.formatPreciseTime(position - mRecordStartUs));
        }
    }

    /** The played time goes to the editor's time row and items, as when the editor hears the player. */
    @Override
    public void setTimestamp(long timestampUs) {
        if (mActivity instanceof IBaseVideoView) {
            ((IBaseVideoView<?>) mActivity).setTimestamp(timestampUs);
        }
    }

    /** The played time goes to the editor's time row, as the editor's own does; no toast per position. */
    @Override
    public void showToast(String text) {
        if (mActivity instanceof IBaseVideoView) {
            ((IBaseVideoView<?>) mActivity).showToast(text);
        }
    }

    @Override
    public void setPlayControlAt(boolean recording, int recordCount) {
        mRecordButton.setText(recording ? R.string.audio_record_stop : R.string.audio_record_start);
        mRecordButton.setSelected(recording);
        mApplyButton.setEnabled(!recording);
    }

    @Override
    public void showCancel() {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.record_discard_hint)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> mPresenter.cancelRecording())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void showSpeedPanel() {
        mApplyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSpeedPanel() {
        mDeleteButton.setVisibility(View.GONE);
    }

    /**
     * The audio clip to select on the timeline after the panel closes.
     */
    @Override
    public void setSpeedIndex(int index) {
    }

    /**
     * Where a take ends as {clip index, offset in it}; null uses the player's position.
     */
    @Override
    public long[] getTrimTimes() {
        return null;
    }

    @Override
    public void setSpeedEnabled(boolean enabled) {
        mRecordButton.setEnabled(!enabled);
    }

    /**
     * True while a finished take is being turned into a clip.
     */
    @Override
    public void setPlayControl(boolean converting) {
        mRecordButton.setEnabled(!converting);
        mApplyButton.setEnabled(!converting);
    }

    @Override
    public void hidePreview() {
    }

    /**
     * The timeline time where the take being recorded started, or -1.
     */
    @Override
    public void setTrimPosition(long timeResult) {
        mRecordStartUs = timeResult;
    }

    @Override
    public void showTrimPanel() {
        mApplyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTrimPanel() {
        mDeleteButton.setVisibility(View.GONE);
    }
}
