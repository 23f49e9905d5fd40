/*
 * Previews one picked clip on the shared singleton player. On create it sets the player to loop
 * with filters off, shows the loading state, and asks a PlayerHelper to build a clip from the URI
 * stored under "Key.Selected.Uri". The helper's callbacks hand the clip to the player, then start
 * playback and size the preview. Both callbacks are ignored once the view is no longer resumed or
 * is being removed. On destroy it releases the clip, restores the player's settings and posts a
 * preview-closed event.
 */
package com.jalralin.mvp.presenter2;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.FileExtensionUtils;
import com.jalralin.event.PreviewClosedEvent;
import com.jalralin.mvp.view2.ClipPreviewView;
import com.jalralin.instashot.CodedException;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.utils.ViewUtils;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.PlayerHelper;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.utils.AppUtils;

public class GalleryPreviewPresenter extends BasePresenter<ClipPreviewView>
    implements VideoPlayer.RectListener, PlayerHelper.Listener {

    /**
     * This is the shared instance from getInstance, so settings changed here stay in effect for
     * other users until processDestroy restores them.
     */
    private VideoPlayer videoPlayer;

    private MediaClip clip;

    public GalleryPreviewPresenter(@NonNull ClipPreviewView view) {
        super(view);
        videoPlayer = VideoPlayer.getInstance();
    }

    private void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.pause();
            videoPlayer.clearFrame();
            videoPlayer.setLooping(false);
            videoPlayer.setCurrentItem(-10000);

            // The clip is released only when a player exists, and the field is nulled so the same
            // clip is not released twice.
            if (clip != null) {
                clip.release();
                clip = null;
            }
        }
    }

    /**
     * Puts the view into its waiting state with controls off and loading shown; onCreate runs it
     * directly rather than posting it.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            view.setControlsEnabled(false);
            view.setLoadingVisible(true);
        }
    };

    /**
     * A null bundle yields null, and that null is passed on to the helper.
     */
    private Uri getSelectedUri(Bundle bundle) {
        if (bundle != null) {
            return bundle.getParcelable("Key.Selected.Uri");
        }
        return null;
    }

    @Override
    public boolean checkVideoInfo(VideoFileInfo info) {
        // do nothing.
        return true;
    }

    private void setPlayerSource(MediaClip clip) {
        videoPlayer.setTimelineClip(clip, 0);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();

        releasePlayer();

        // Clears the blockage-examine flag on the selection helper singleton when the preview
        // closes.
        VideoSelectionHelper.getInstance().setBlockageExamine(false);

        appSettings.post(new PreviewClosedEvent());
        videoPlayer.stop();
        // Turns filters back on after onCreate disabled them, because the player is shared.
        videoPlayer.setFilterEnabled(true);
    }

    @Override
    public void processPause() {
        super.processPause();
        videoPlayer.pause();
    }

    @Override
    public void onClipInitialized(MediaClip mediaClip) {
        // The clip is dropped if the screen is not resumed or is leaving, so a late callback
        // cannot start playback.
        if (!view.isResumed() || view.isRemoving()) {
            return;
        }

        clip = mediaClip;

        videoPlayer.updateClipPosition(0, 0, true);
        videoPlayer.start();

        // The preview box is the screen's short side minus 16 dp as a square, fitted to the clip's
        // aspect ratio; for example, a 1080 px short side at 3 px per dp gives a 1032 px square.
        int horMargin = AppUtils.dpToPxInt(context, 16);
        Rect previewRect = computePreviewRect(horMargin, (float) mediaClip.getAspectRatio());

        view.setControlsEnabled(true);
        view.showProgress(previewRect.width() , previewRect.height());
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle arguments) {
        super.onCreate(intent, savedInstanceState, arguments);

        videoPlayer.clearFrame();
        // Looping on and filters off apply only to the preview; releasePlayer and processDestroy
        // undo them.
        videoPlayer.setLooping(true);
        videoPlayer.resume();
        videoPlayer.setFilterEnabled(false);

        videoPlayer.setRectListener(this);
        // Position updates are cleared, so only rect changes reach this presenter.
        videoPlayer.setPositionListener(null);

        hideControlsRunnable.run();

        new PlayerHelper(context, this).initMediaClipInfo(getSelectedUri(savedInstanceState));
    }

    @Override
    public void onError(int errorCode) {
        // The error code is passed to the view's showCount unchanged.
        view.showCount(errorCode);
    }

    @Override
    public void onClipCreated(MediaClip clip) {
        if (!view.isResumed() || view.isRemoving()) {
            return;
        }

        // A failure to set the source is logged and rethrown as CodedException 4107, so it
        // propagates to whoever invoked this callback.
        try {
            setPlayerSource(clip);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorWithError("GalleryPreviewPresenter", "initVideoPlayer occur exception", e);
            throw new CodedException(4107);
        }

        VideoFileInfo fileInfo = clip.getFileInfo();

        // Logs the file's extension and its file info at error level.
        AppLogger.logError("GalleryPreviewPresenter", "视频相关信息：\n" + "文件扩展名：" + FileExtensionUtils.getExtension(fileInfo.getFilePath()) + ", \n" + fileInfo);

    }

    @Override
    public String getTag() {
        return "GalleryPreviewPresenter";
    }

    @Override
    public void onLoadStart() {
     //-------------- do nothing -------------------
    }

    @Override
    public void onRectChanged(int region, int ratio, int width, int height) {
        // Region 1 shows the loading indicator; any other region hides it.
        if (region != 1) {
            view.setLoadingVisible(false);
        } else {
            view.setLoadingVisible(true);
        }
    }

    /**
     * The border is subtracted once from the short side, not once per edge.
     */
    private Rect computePreviewRect(int border, float ratioWH) {
        int minSize = AppUtils.getScreenShortSide(context);

        int width, height;

        width = height = minSize - border;

        Rect rect = new Rect(0, 0, width, height);

        return ViewUtils.getAspectFitRect(rect, ratioWH);
    }
}
