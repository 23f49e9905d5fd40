/*
 * Presents a full-screen preview over the shared player. onCreate sets the play icon from the
 * player's state, shows the total duration and the current position divided by 1000, and starts
 * playback. Seek bar moves go to updateTimeline, and player seeks come back through onSeek as
 * progress. startProgressUpdate leaves the preview after posting a sticky EnabledFlag.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.event.EnabledFlag;
import com.jalralin.instashot.fragment.video.VideoEditPreviewFragment;
import com.jalralin.mvp.view.ProgressView;
import com.jalralin.utils.EventBusUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

//Preview
public class VideoEditPreviewPresenter extends BaseVideoPresenter<ProgressView> {

    public VideoEditPreviewPresenter(@NonNull ProgressView progressView) {
        super(progressView);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);

        updatePlayButton(videoPlayer.getState());
        view.initView();

        // Integer division by 1000 truncates; setProgress and onSeek use the same scale, so the
        // bar and the duration agree.
        view.showDuration((int) (clipManager.getTotalDuration() / 1000));
        view.setProgress((int) (videoPlayer.getCurrentPosition() / 1000));

        videoPlayer.play();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    public void updateProgressUi(long progress) {
        // Same call as seekToTimeAndUpdate except for the last flag, which is false here and true
        // there.
        updateTimeline(progress, true, false);
    }

    public void seekToTimeAndUpdate(long progress) {
        updateTimeline(progress, true, true);
    }

    public boolean startProgressUpdate() {
        // The flag is true exactly when the player is not playing at this moment.
        EventBusUtils.getInstance().postSticky(new EnabledFlag(!videoPlayer.isPlaying()));
        view.removeFragment(VideoEditPreviewFragment.class);
        // Always returns false.
        return false;
    }

    public void stopProgressUpdate() {
        videoPlayer.pause();
    }

    @Override
    protected void updatePlayButton(int state) {
        // Icons follow the player's states: 2 paused, 3 playing, 4 playback completed. Any other
        // state keeps the current icon.
        switch (state) {
            case 2:
                view.setPlayIcon(R.drawable.ic_video_play);
                break;
            case 3:
                view.setPlayIcon(R.drawable.ic_video_pause);
                break;
            case 4:
                view.setPlayIcon(R.drawable.ic_preview_replay);
                break;
        }
    }

    @Override
    public void onSeek(long currentPosition) {
        super.onSeek(currentPosition);
        view.setProgress((int) (currentPosition / 1000));
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public String getTag() {
        return "VideoEditPreviewPresenter";
    }

    @Override
    public boolean hasRestorableWorkspace() {
        // No workspace is restored for this screen.
        return false;
    }
}
