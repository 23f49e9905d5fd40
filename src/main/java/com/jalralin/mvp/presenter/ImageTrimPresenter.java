/*
 * Sets how long a still-image clip stays on screen, using a slider of 0 to 295 steps that covers
 * 0.5 s to 30 s. onCreate takes the clip's trim duration as the starting value unless a saved
 * state supplied one, and the slider writes durationUs through setDurationByProgress.
 * hasRestorableWorkspace applies the duration to the edited clip and closes the fragment, while
 * applyAll sets it on every image clip. oldDurationUs keeps the starting value across saves.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.video.ImageTrimFragment;
import com.jalralin.mvp.view.VolumeView;
import com.jalralin.utils.TimeFormatUtils;

public class ImageTrimPresenter extends SingleClipEditPresenter<VolumeView> {
    private long durationUs;
    private long oldDurationUs;

    public ImageTrimPresenter(@NonNull VolumeView volumeView) {
        super(volumeView);
    }

    @Override
    public String getTag() {
        return "ImageTrimPresenter";
    }

    public void onAttachView() {
    }

    public void onDetachView() {
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        if (this.clip == null) {
            AppLogger.logError("ImageTrimPresenter", "onPresenterCreated failed: currentClip == null");
            return;
        }
        startEditing(this.editingClipIndex);
        if (!this.hasSavedState) {
            // On a fresh start both values come from the clip; after a restore they come from
            // onRestoreInstanceState.
            durationUs = clip.getTrimDuration();
            oldDurationUs = durationUs;
        }
        // A 4,000,000 µs duration gives progress 35.
        int duration = durationToProgress(durationUs);
        ((VolumeView) view).setMaxProgress(295);
        ((VolumeView) view).setProgress(duration);
        this.videoPlayer.requestRender();
        ((VolumeView) view).setApplyAllEnabled(this.clipManager.getClipCount() > 1);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("mDurationUs", durationUs);
        bundle.putLong("mOldDuration", oldDurationUs);
    }

    @Override
    public boolean hasRestorableWorkspace() {
        ((VolumeView) view).removeFragment(ImageTrimFragment.class);
        MediaClip mediaClip = getEditingClip();
        if (null == mediaClip) {
            AppLogger.logError("ImageTrimPresenter", "processApply failed: mediaClip == null");
            return false;
        }
        this.videoPlayer.pause();
        long seekPosition = this.videoPlayer.getCurrentPosition();
        // The range is only rewritten when the chosen duration differs from the clip's current
        // trim duration.
        if (Math.abs(mediaClip.getTrimDuration() - durationUs) > 0) {
            this.clipManager.setRange(mediaClip, 0, durationUs, false);
            this.timeToPxDiff.updateClip(mediaClip, this.editingClipIndex, true);
            this.videoPlayer.setClipDuration(0, mediaClip.getDurationUs());
        }
        setSelectedItem(this.editingClipIndex);
        // Keeps the playhead inside the new, possibly shorter, clip.
        seekPosition = Math.min(seekPosition, durationUs);
        setPlaybackPosition(editingClipIndex, seekPosition, true, true);
        ((VolumeView) view).updateItemTime(editingClipIndex, seekPosition);
        ((VolumeView) view).showToast(TimeFormatUtils.formatPreciseTime(clipStartUs + seekPosition));
        ((VolumeView) view).showMessage(TimeFormatUtils.formatPreciseTime(this.clipManager.getTotalDuration()));
        ((VolumeView) view).hideLoadingDialog();
        ((VolumeView) view).updateItemTime(editingClipIndex, seekPosition);

        return true;
    }

    /**
     * Apply to all images.
     */
    public void applyAll() {
        if (getEditingClip() == null) {
            AppLogger.logError("ImageTrimPresenter", "applyAll failed: mediaClip == null");
            return;
        }
        videoPlayer.pause();
        ((VolumeView) view).updateItemTime(0, 0);
        long seekPosition = this.videoPlayer.getCurrentPosition();
        for (int i = 0; i < clipManager.size(); i++) {
            MediaClip mediaClip = clipManager.getClip(i);
            // Only image clips change; video clips keep their ranges.
            if (!mediaClip.isImage()) {
                continue;
            }
            this.clipManager.setRange(mediaClip, 0, this.durationUs, false);
            // The pixel mapping is updated per clip with false inside the loop, and
            // updateDurations recomputes durations once after it.
            this.timeToPxDiff.updateClip(mediaClip, i, false);
        }
        this.clipManager.updateDurations();
        this.videoPlayer.setClipDuration(0, this.clip.getDurationUs());
        setSelectedItem(this.editingClipIndex);
        seekPosition = Math.min(seekPosition, durationUs);
        seekToTime(seekPosition);
        ((VolumeView) view).showToast(TimeFormatUtils.formatPreciseTime(clipManager.getClipStartTime(editingClipIndex) + seekPosition));
        ((VolumeView) view).showMessage(TimeFormatUtils.formatPreciseTime(this.clipManager.getTotalDuration()));
        ((VolumeView) view).hideLoadingDialog();
        // The lambda needs an effectively final copy because seekPosition was reassigned.
        long tempSeekPosition = seekPosition;
        // The fragment is removed after 100 ms, and the item time is set again after 200 ms, in
        // that order.
        mainHandler.postDelayed(() -> ((VolumeView) view).removeFragment(ImageTrimFragment.class), 100);
        mainHandler.postDelayed(() -> ((VolumeView) view).updateItemTime(editingClipIndex, tempSeekPosition), 200);
    }

    /**
     * Move to the corresponding timestamp.
     */
    private void seekToTime(long seekPosition) {
        ((VolumeView) view).updateItemTime(editingClipIndex, seekPosition);
        this.setPlaybackPosition(editingClipIndex, seekPosition, true, true);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Without saved values, both durations default to 4,000,000 µs (4 s).
        durationUs = bundle.getLong("mDurationUs", 4000000L);
        oldDurationUs = bundle.getLong("mOldDuration", 4000000L);
    }

    public void setDurationByProgress(int progress) {
        durationUs = progressToDuration(progress);
    }

    // Maps a duration between 0.5 s and 30 s onto the 0..295 progress range.
    private int durationToProgress(long duration) {
        long newDuration = Math.min(30000000L, Math.max(duration, 500000L));
        // The 29.5 s span splits into 295 steps of 0.1 s. For example, 4,000,000 gives 3,500,000 /
        // 29,500,000 × 295 = 35, and anything under 0.5 s gives 0.
        return Math.round((newDuration - 500000L) * 1.0f / 2.95E07f * 295.0f);
    }

    public long progressToDuration(int progress) {
        // The inverse mapping: progress is clamped to 0..295, so 35 gives 4,000,000 and 295 gives
        // 30,000,000.
        return (long) (Math.min(295, Math.max(progress, 0)) * 1.0f / 295.0f * 2.95E07f + 500000.0f);
    }
}
