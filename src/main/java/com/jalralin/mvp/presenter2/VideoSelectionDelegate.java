/*
 * Examines picked media one clip at a time on the shared VideoPlayer singleton, then puts the
 * project's own clips back. A URI enters through addExamineUri, which toggles it in
 * VideoSelectionHelper and calls examineClip. PlayerHelper loads the clip's info, and
 * examineClipInternal then places the clip alone on the player and arms a timeout. The examination
 * ends through onRectChanged, a PlayerHelper error or that timeout, and each of these calls
 * dispatchPreExamineNext to start the next unexamined entry. While a clip is examining, the
 * helper's blockage flag keeps a second clip off the player. restoreClipsToPlayer re-adds
 * MediaClipManager's clips and seeks back to the position saved at construction.
 */
package com.jalralin.mvp.presenter2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.mvp.view2.PhotoPickView;
import com.jalralin.mvp.delegate.BaseDelegate;
import com.jalralin.instashot.CodedException;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.presenter.PlayerHelper;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.AppUtils;

/**
 * Registers itself as the player's RectListener only while a clip is examining, so onRectChanged
 * is where an examination normally completes.
 */
class VideoSelectionDelegate extends BaseDelegate<PhotoPickView, PresenterMarker> implements VideoPlayer.RectListener, PresenterMarker {
    private static final String TAG = "VideoSelectionDelegate";

    /**
     * Run at most once by applyAllClips, and cleared in onStart and onStop so a stale action does
     * not fire later.
     */
    private Runnable applyAllRunnable;
    private Handler timeoutHandler = new Handler(Looper.myLooper());
    private VideoPlayer videoPlayer;
    private MediaClipManager clipManager;
    private VideoSelectionHelper examineManager;
    /**
     * Player position captured in the constructor, before examination replaces the player's clips;
     * restoreClipsToPlayer seeks back to it.
     */
    private final long savedPosition;

    /**
     * Fires when a clip has not finished within the delay given to postTimeout; it is handled like
     * a load error so the queue moves on instead of stalling.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // With the player in state 0 the timeout is only logged, so nothing is dispatched and
            // no next clip starts from here.
            if (videoPlayer.getPlayerState() == 0) {
                AppLogger.logError(TAG, "examine timeout, The player may have been released, STATE_IDLE");
                return;
            }
            MediaClip clip = examineManager.getExaminingClip();
            if (clip != null) {
                AppLogger.logError(TAG, "examine timeout, index=" + examineManager.indexOfUri(clip.getUri())
                        + ", uri=" + clip.getUri());
                showExamineToast("Timeout");
                dispatchPreExamineError(clip.getUri());
            } else {
                AppLogger.logError(TAG, "examine timeout, null currentClip");
            }
        }
    };

    VideoSelectionDelegate(@NonNull Context context, @NonNull PhotoPickView view,
                           @NonNull PresenterMarker presenter) {
        super(context, view, presenter);
        videoPlayer = VideoPlayer.getInstance();
        // The position listener is cleared and the position snapshotted before anything in this
        // class changes the player's clips.
        videoPlayer.setPositionListener(null);
        savedPosition = videoPlayer.getCurrentPosition();
        clipManager = MediaClipManager.getInstance(this.context);
        examineManager = VideoSelectionHelper.getInstance();
    }

    private void setPlayerClip(MediaClip clip) {
        videoPlayer.setTimelineClip(clip, 0);
    }

    /**
     * Only URIs the helper already tracks are handled: an unexamined entry gets its media info
     * loaded asynchronously, an examined entry that is not available is passed to
     * view.showPhotoUri, and an available one needs nothing.
     */
    private void examineClip(Uri uri) {
        MediaExamineState clipWrapper = examineManager.findClipByUri(uri);
        AppLogger.logError(TAG, "examineClip, " + clipWrapper);
        if (clipWrapper != null) {
            if (clipWrapper.isUnexamined()) {
                PlayerHelper playerHelper = new PlayerHelper(context,
                        new PlayerHelper.Listener() {
                            @Override
                            public boolean checkVideoInfo(VideoFileInfo videoFileInfo) {
                                // Rejects a null info, and any load that finishes while another
                                // clip holds the player.
                                return videoFileInfo != null
                                        && !examineManager.isBlockageExamine();
                            }

                            @Override
                            public void onClipCreated(MediaClip mediaClip) {
                                // The clip info is cached on the entry first, so
                                // dispatchPreExamineNext can later build a MediaClip from it
                                // without reloading; the entry is then re-read by URI so that only
                                // one still tracked and still unexamined starts examination.
                                clipWrapper.clipInfo = mediaClip.getVideoClip();
                                MediaExamineState mostRecent = examineManager.findClipByUri(clipWrapper.uri);
                                if (mostRecent != null && mostRecent.isUnexamined()) {
                                    examineClipInternal(mediaClip);
                                }
                                AppLogger.logError(TAG, "onMediaClipPrepared, clipWrapper=" + clipWrapper);
                            }

                            @Override
                            public void onClipInitialized(MediaClip mediaClip) {
                                AppLogger.logError(TAG, "onMediaClipCompletion, mediaClip="
                                        + mediaClip.getUri());
                            }

                            @Override
                            public void onError(int error) {
                                // Marks the entry failed and advances the queue; the toast is
                                // extra and only appears when isVersionNameValid returns false.
                                dispatchPreExamineError(uri);
                                showExamineToast("Error: " + error);
                                AppLogger.logError(TAG, "onMediaClipError, error " + error
                                        + ", uri " + uri);
                            }

                            @Override
                            public void onLoadStart() {

                            }
                        }, clipWrapper.index);
                playerHelper.initMediaClipInfo(uri);
            } else if (!clipWrapper.isAvailable()) {
                view.showPhotoUri(uri);
            }
        }
    }

    private void deleteAllClips() {
        // -10000 clears every clip from the player
        videoPlayer.setCurrentItem(-10000);
        AppLogger.logError(TAG, "delete all clips, state=" + videoPlayer.getPlayerState());
    }

    /**
     * Moves the player to item 0, releases the clip and clears it in the helper; with no examining
     * clip it only logs, so a second call does nothing.
     */
    private void deleteExaminingClip() {
        MediaClip clip = examineManager.getExaminingClip();
        if (clip != null) {
            videoPlayer.setCurrentItem(0);
            clip.release();
            AppLogger.logError(TAG, "deleteExaminingClip, examiningClip="
                    + AppUtils.getUriPath(clip.getUri()));
            examineManager.setExaminingClip(null);
        } else {
            AppLogger.logError(TAG, "No need to delete the current clip, mTempCutClip = null");
        }
    }

    private void applyAllClips() {
        // An empty selection only stops the refresh indicator instead of running the action; in
        // both cases the action is dropped, so it runs at most once.
        if (applyAllRunnable != null && examineManager.isReadyToApply()) {
            if (examineManager.getSelectedClips().size() == 0) {
                view.setRefreshing(false);
            } else {
                applyAllRunnable.run();
            }
            applyAllRunnable = null;
        }
    }

    private boolean isExamineBlocked() {
        MediaClip clip = examineManager.getExaminingClip();
        if (clip != null) {
            AppLogger.logError(TAG, "Blocking examine clip, index=" + examineManager.indexOfUri(clip.getUri())
                    + ", uri=" + AppUtils.getUriPath(clip.getUri()) + ", isBlockageExamine "
                    + examineManager.isBlockageExamine());
        } else {
            AppLogger.logError(TAG, "Blocking examine clip, clip == null, isBlockageExamine "
                    + examineManager.isBlockageExamine());
        }

        // The returned value is just the helper's blockage flag; the branches above only choose
        // what to log.
        return examineManager.isBlockageExamine();
    }

    private void removeTimeoutRunnable() {
        if (timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            AppLogger.logError(TAG, "remove TimeoutRunnable");
        }
    }

    /**
     * The blockage flag stays set after the clip is deleted, so examineClipInternal and
     * checkVideoInfo refuse new clips until setExaminingClip(null) runs in dispatchPreExamineNext.
     * The timeout is removed first so it cannot fire for the released clip.
     */
    void forceCancelExamine() {
        examineManager.setBlockageExamine(true);
        removeTimeoutRunnable();
        deleteExaminingClip();

        // Detaching the listener stops onRectChanged from finishing an examination that was just
        // cancelled.
        videoPlayer.setRectListener(null);
        AppLogger.logError(TAG, "forceCancelExamine");
    }


    void clearClips() {
        deleteAllClips();
    }

    public void restoreClipsToPlayer() {
        // Each MediaClipManager clip is re-added at its own index; a missing file is only logged
        // and the clip is still added.
        for (int i = 0; i < clipManager.size(); i++) {
            VideoClip2 clip = clipManager.getClip(i);

            if (!FileUtils.fileExists(clip.getClipInfo().getPath())) {
                AppLogger.logError(TAG, "File " + clip.getClipInfo().getPath() + " does not exist!");
            }

            videoPlayer.setTimelineClip(clip, i);
        }
        videoPlayer.updateClipPosition(-1, savedPosition, true);
        AppLogger.logError(TAG, "restoreClipToPlayer");
    }


    private void dispatchPreExamineError(Uri uri) {
        MediaExamineState clipWrapper = examineManager.findClipByUri(uri);
        if (clipWrapper != null) {
            // -1 is the failure value, whereas dispatchPreExamineFinish sets 0; the next entry is
            // started even when the URI is no longer tracked.
            clipWrapper.examineResponse = -1;
            view.showPhotoUri(clipWrapper.uri);
        }
        AppLogger.logError(TAG, "dispatchPreExamineError, clipWrapper=" + clipWrapper);
        dispatchPreExamineNext("error");
    }

    @Override
    public void onStart() {
        super.onStart();

        if (applyAllRunnable != null) {
            applyAllRunnable = null;
            AppLogger.logError(TAG, "pause, reset mApplyAllAvailableClipRunnable=null");
        }
    }

    private void postTimeout(long delayMillis) {
        if (timeoutRunnable != null) {
            timeoutHandler.postDelayed(timeoutRunnable, delayMillis);
            AppLogger.logError(TAG, "postDelayed TimeoutRunnable");
        }
    }

    /**
     * True for any URI the helper tracks, examined or not; the presenter uses this to reject
     * picking the same file twice.
     */
    boolean isUriExamining(Uri uri) {
        return examineManager.containsUri(uri);
    }

    private void showExamineToast(String message) {
        if (!AppUtils.isVersionNameValid(context)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG)
                    .show();
        }
    }

    void addExamineUri(Uri uri, int index, boolean canceled) {
        // Examination starts only when the helper contains the URI after toggleClip and canceled
        // is false.
        examineManager.toggleClip(uri, index);
        if (!canceled && examineManager.containsUri(uri)) {
            examineClip(uri);
        }
    }

    private void examineClipInternal(MediaClip clip) {
        // Returns when another clip holds the player. The entry stays unexamined, and
        // dispatchPreExamineNext later picks it up through findFirstReadyClip once the current
        // clip ends.
        if (isExamineBlocked()) {
            return;
        }
        setExaminingClip(clip);

        // The listener is attached before the clip is placed, so completion of this clip reaches
        // onRectChanged.
        videoPlayer.setRectListener(this);

        try {
            setPlayerClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorWithError(TAG, "initVideoPlayer occur exception", e);
            // Any failure to place the clip is rethrown as CodedException to the caller, and no
            // timeout is posted for it.
            throw new CodedException(4107);
        }
        AppLogger.logError(TAG, "examineClipInternal, seek after initVideoPlayer, "
                + AppUtils.getUriPath(clip.getUri()));

        videoPlayer.updateClipPosition(0, 0, true);

        // The duration is scaled by 1000 and doubled, then padded: a duration of 3.0 gives 6000,
        // posted as 16000 ms for a gallery clip or 11000 ms otherwise.
        long timeout = (long) (clip.getClipInfo().getDuration() * 1000) * 2L;
        postTimeout(clip.isFromGallery() ? timeout + 10000 : timeout + 5000);
    }

    /**
     * Always deletes the previous examining clip first, then sets the blockage flag to whether a
     * clip is now held; passing null frees the player for the next entry.
     */
    private void setExaminingClip(MediaClip clip) {
        deleteExaminingClip();
        examineManager.setExaminingClip(clip);
        examineManager.setBlockageExamine(clip != null);
        if (clip != null) {
            AppLogger.logError(TAG, "setExaminingClip, index=" + examineManager.indexOfUri(clip.getUri())
                    + ", uri=" + AppUtils.getUriPath(clip.getUri()) + ", isBlockageExamine "
                    + examineManager.isBlockageExamine());
        } else {
            AppLogger.logError(TAG, "setExaminingClip, null examiningClip, isBlockageExamine "
                    + examineManager.isBlockageExamine());
        }
    }

    private void dispatchPreExamineFinish(MediaClip mediaClip) {
        if (mediaClip != null) {
            MediaExamineState mediaExamineState =
                    examineManager.findClipByMedia((VideoClip2) mediaClip);
            if (mediaExamineState != null) {
                mediaExamineState.clipInfo = mediaClip.getVideoClip();
                mediaExamineState.examineResponse = 0;
            }
            AppLogger.logError(TAG, "examineClipFinished, clipWrapper=" + mediaExamineState);
        } else {
            AppLogger.logError(TAG, "dispatchPreExamineFinish, mediaClip=null");
        }
        dispatchPreExamineNext("finish");
    }

    private void dispatchPreExamineNext(String who) {
        // Order matters here: the timeout is removed and the player freed before the next entry is
        // chosen, otherwise examineClipInternal would see the blockage flag and refuse it.
        removeTimeoutRunnable();

        setExaminingClip(null);
        MediaExamineState mediaExamineState = examineManager.findFirstReadyClip();
        if (mediaExamineState != null && mediaExamineState.isUnexamined()) {
            // An entry whose clip info is cached is placed on the player directly; one without it
            // is loaded again through examineClip.
            if (mediaExamineState.clipInfo != null) {
                MediaClip mediaClip = new MediaClip(mediaExamineState.clipInfo);
                examineClipInternal(mediaClip);
            } else {
                examineClip(mediaExamineState.uri);
            }
        }

        AppLogger.logError(TAG, who + ", dispatchPreExamineNext, clipWrapper=" + mediaExamineState);

        // Runs after the queue has possibly advanced, so the pending action is only taken when the
        // helper reports it is ready.
        applyAllClips();
    }

    @Override
    public void onRectChanged(int width, int height, int x, int y) {
        // player states 2, 3 and 4 end the examination of the current clip
        switch (width) {
            // Other values are ignored, and the clip keeps examining until one of these arrives or
            // the timeout fires.
            case 2:
            case 3:
            case 4:
                MediaClip examiningClip = examineManager.getExaminingClip();
                dispatchPreExamineFinish(examiningClip);
                break;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // The presenter calls this after restoreClipsToPlayer in processDestroy.
        examineManager.destroySelectedClips();
        applyAllRunnable = null;
    }

    public VideoClip2 getClipByUri(Uri uri) {
        // Returns the cached clip info for a tracked URI, or null when the URI is unknown or its
        // info was never loaded; the presenter then loads the file itself.
        MediaExamineState mediaExamineState = examineManager.findClipByUri(Uri.parse(uri.toString()));
        if(mediaExamineState!=null) {
            return mediaExamineState.clipInfo;
        }
        return null;
    }
}
