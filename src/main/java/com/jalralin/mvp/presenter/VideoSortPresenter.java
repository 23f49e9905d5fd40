/*
 * Drives the clip reordering screen. onCreate reads the clip index and the menu index from the
 * arguments, prepares playback through startEditing, shows every clip and attaches itself to the
 * player with updates turned off. selectPosition swaps the clip at player index 0, and moveClip
 * reorders clips in clipManager. hasRestorableWorkspace leaves the screen: it clamps the audio
 * clips to the total length, finishes editing at selectedPosition and scrolls the editor back to
 * the focused clip. processDestroy turns player updates back on and detaches the player, and
 * selectedPosition survives recreation through the saved state bundle.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.ClipHelper;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.video.VideoSortFragment;
import com.jalralin.mvp.view.MediaSelectView;
import com.jalralin.utils.TimeFormatUtils;

public class VideoSortPresenter extends SingleClipEditPresenter<MediaSelectView> {
    /**
     * Index of the clip being edited. onCreate sets it only on a fresh start; otherwise it is
     * restored from "mSelectedPosition". moveClip and selectPosition change it.
     */
    private int selectedPosition;
    /**
     * The launching bundle's menu index, or -1 when the key is absent.
     */
    private int selectedMenuIndex;

    public VideoSortPresenter(@NonNull MediaSelectView mediaSelectView) {
        super(mediaSelectView);
    }

    MediaClip getCurrentClip() {
        long position = videoPlayer.getCurrentPosition();
        return clipManager.getClipAt(position);
    }

    private int getCurrentClipIndex() {
        return clipManager.indexOf(getCurrentClip());
    }

    /**
     * Clamps each audio clip to the total video duration and syncs it with the player again.
     */
    private void syncClipProperties() {
        long totalDuration = clipManager.getTotalDuration();
        for (AudioClip audioClip : audioClipManager.getClips()) {
            ClipHelper.clampAudioClip(true, audioClip, totalDuration);
            ClipHelper.syncWithPlayer(videoPlayer, audioClip, totalDuration);
        }
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        videoPlayer.pause();
        MediaClip.setUpdateFlag(false);
        videoPlayer.setUpdateEnabled(true);
        videoPlayer.detach();
        videoPlayer.requestRender();
    }

    @Override
    public boolean hasRestorableWorkspace() {
        view.stopScrolling();
        int clipIndex = view.getFocusedClipIndex();
        // A negative focus index and a -1 player position both fall back to 0.
        if (clipIndex < 0) {
            clipIndex = 0;
        }
        videoPlayer.pause();
        long position = videoPlayer.getCurrentPosition();
        if (position == -1) {
            position = 0;
        }
        syncClipProperties();
        finishEditing(selectedPosition);
        // Fragment removal and the tab switch run 100 ms later, after finishEditing.
        mainHandler.postDelayed(() -> {
            ((MediaSelectView) view).removeFragment(VideoSortFragment.class);
            ((MediaSelectView) view).setTabIndex(selectedPosition);
        }, 100L);
        // The current time is the clip's start on the timeline plus the player position.
        view.updateCurrentTimeText(TimeFormatUtils.formatPreciseTime(clipManager.getClipPosition(clipIndex) + position));
        view.updateTotalTimeText(TimeFormatUtils.formatPreciseTime(clipManager.getTotalDuration()));
        // The scroll runs once now and again after 200 ms, which is after the fragment removal
        // posted for 100 ms.
        ScrollToPositionTask scrollToPositionTask = new ScrollToPositionTask(clipIndex, position);
        scrollToPositionTask.run();
        mainHandler.postDelayed(scrollToPositionTask, 200L);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("mSelectedPosition", selectedPosition);
    }

    public void moveClip(int index, int destIndex) {
        MediaClip.setUpdateFlag(false);
        // destIndex is recorded before validation, so a rejected move still changes
        // selectedPosition; indexes outside 0 to count-1 are logged and ignored.
        selectedPosition = destIndex;
        if (index < 0 || destIndex < 0 || index > clipManager.getClipCount() - 1 || destIndex > clipManager.getClipCount() - 1) {
            AppLogger.logError("VideoSortPresenter", "moveClip failed: index invalid, fromIndex=" + index + ", toIndex=" + destIndex);
            return;
        }
        videoPlayer.pause();
        clipManager.moveClip(index, destIndex);
        // Any move that changes the clip at index 0 updates the project ratio.
        if (destIndex == 0 || index == 0) {
            clipManager.setRatio((float) clipManager.getClip(0).getRatio());
        }
        view.refreshClips();
    }

    /*package*/
    @Override
    void startEditing(int clipIndex) {
        // The player resumes from the playhead offset inside the clip only when clipIndex is the
        // clip under the playhead; otherwise it starts from 0. The offset is position minus
        // clipStartUs, floored at 0, and 50,000 µs less in player state 4. For example, position
        // 3,200,000 with a clip start of 2,000,000 gives 1,200,000, or 1,150,000 in that state.
        // When saved state exists, restorePositionUs is used instead.
        editing = true;
        long position = videoPlayer.getCurrentPosition();
        long adjustedPosition = 0;
        int currentClipIndex = clipManager.getClipIndex(position);
        long adjustedPosition2 = Math.max(adjustedPosition, position - clipStartUs);
        if (videoPlayer.getPlayerState() == 4) {
            adjustedPosition2 -= 50000L;
        }
        if (clipIndex == currentClipIndex) {
            adjustedPosition = adjustedPosition2;
        }
        videoPlayer.pause();
        onClipRemoved(clipIndex);
        videoPlayer.resetPosition();
        setPlaybackPosition(0, hasSavedState ? restorePositionUs : adjustedPosition, true, true);
    }

    public void selectPosition(int position) {
        videoPlayer.pause();
        // Negative positions and the position already selected are ignored; otherwise the clip at
        // player index 0 is replaced and playback seeks to 0.
        if (selectedPosition == position || position < 0) {
            return;
        }
        selectedPosition = position;
        videoPlayer.removeClip(0);
        videoPlayer.addClip(clipManager.getClip(position), 0);
        seekAndUpdate(0);
        view.selectItem(position);
    }

    public int getSelectedMenuIndex() {
        return selectedMenuIndex;
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
        // Without a selected clip nothing is set up and the player stays detached.
        if (clipManager.getSelectedClip() == null) {
            return;
        }

        // A missing key reads as -1, and a missing clip index falls back to the clip under the
        // playhead.
        int clipIndex = bundle.getInt("Key.Selected.Clip.Index", -1);
        selectedMenuIndex = bundle.getInt("Key.Selected.Clip.Menu.Index", -1);
        if (clipIndex == -1) {
            clipIndex = getCurrentClipIndex();
        }

        // When a saved state exists, the selectedPosition already held is kept.
        if (bundle2 == null) {
            selectedPosition = clipIndex;
        }
        startEditing(selectedPosition);

        ((MediaSelectView) view).showClips(clipManager.getClips(), selectedPosition);

        videoPlayer.resume();
        // Player updates stay off while this screen is open; processDestroy turns them back on.
        videoPlayer.setUpdateEnabled(false);
        videoPlayer.attach(this, this);
        itemManager.setEnabled(false);
    }

    @Override
    public void onSeek(long time) {
        super.onSeek(time);
        view.updateCurrentTimeText(TimeFormatUtils.formatPreciseTime(time));
    }

    private void setPositionAndScroll(int position, long time) {
        view.scrollToClip(position, time);
        view.highlightClip(position);
    }

    /**
     * Scrolls to a clip and an offset; hasRestorableWorkspace runs it once directly and once
     * posted.
     */
    class ScrollToPositionTask implements Runnable {
        int clipIndex;
        long timeOffset;

        ScrollToPositionTask(int index, long time) {
            clipIndex = index;
            timeOffset = time;
        }

        @Override
        public void run() {
            VideoSortPresenter.this.setPositionAndScroll(clipIndex, timeOffset);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        selectedPosition = bundle.getInt("mSelectedPosition");
    }

    @Override
    public String getTag() {
        return "VideoSortPresenter";
    }
}
