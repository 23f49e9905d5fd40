/*
 * Screen presenter for rotating and flipping the single clip being edited. onCreate enters
 * single-clip edit mode through startEditing, and each public action forwards the edited clip to
 * the matching base-class operation. hasRestorableWorkspace leaves edit mode, puts the timeline
 * back at the position reached, closes the screen and reports that it handled the exit.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.instashot.fragment.video.VideoRotateFragment;
import com.jalralin.mvp.view.BlankFragmentView;

/**
 * Video 旋转，翻转
 */
public class VideoRotatePresenter extends SingleClipEditPresenter<BlankFragmentView> {

    @Override
    public String getTag() {
        return "VideoRotatePresenter";
    }

    public VideoRotatePresenter(@NonNull BlankFragmentView view) {
        super(view);
    }

    @Override
    public boolean hasRestorableWorkspace() {
        videoPlayer.pause();

        /**
         * save states from player
         */
        long currentPosition = videoPlayer.getCurrentPosition();
        // Ends editing here, so the later call from processDestroy does nothing.
        finishEditing(editingClipIndex);
        view.updateItemTime(editingClipIndex, currentPosition);

        view.removeFragment(VideoRotateFragment.class);
        return true;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        startEditing(editingClipIndex);
    }

    public void setFlipHorizontal(boolean flipped) {
        super.flipClip(clip, flipped);
    }

    public void rotate(boolean update) {
        super.rotateClip(clip, update);
    }

    public void clearRotation() {
        super.onClipUpdated(clip);
    }

    /**
     * Passes the clip to onClipSelected, where clearRotation instead passes it to onClipUpdated.
     */
    public void restoreRotation() {
        super.onClipSelected(clip);
    }
}
