/*
 * Imports one video, read from mSourceUri, into the editing timeline. The user trims its start and
 * end with a one-second minimum before the clip is added. The working clip, mTempCutClip, comes
 * from the VideoPrecutDelegate cache or is loaded by PlayerHelper. While the import screen is open
 * it is the only clip in the player, at index 0, and a timeout task guards its examination. Handle
 * drags call startCut or startSeek, then applyCutProgress or setCutProgress, then stopCut or
 * onSeekFinished. The mSeeking flag stops player callbacks from moving the handles during a drag.
 * Applying inserts a copy of the clip into clipManager at mAppendClipIndex and puts every clip
 * back into the player. The other exit path posts sticky events so another screen can take over.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.FileExtensionUtils;
import com.jalralin.event.ImportDestroyEvent;
import com.jalralin.event.ImportFinishEvent;
import com.jalralin.event.UriItemPair;
import com.jalralin.event.UriWrapper;
import com.jalralin.extractVideo.VideoFrameManager;
import com.jalralin.mvp.delegate2.ExtendedDelegate;
import com.jalralin.mvp.delegate2.VideoPrecutDelegate;
import com.jalralin.gallery.fragments.VideoSelectionFragment;
import com.jalralin.instashot.CodedException;
import com.jalralin.utils.ViewUtils;
import com.jalralin.instashot.common.ClipTimeUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.ga.ImportAnalytics;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.view.TrackEditView;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.utils.AnalyticsHelper;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ClickDebouncer;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.VideoThumbnailCache2;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoImportPresenter extends BaseVideoPresenter<TrackEditView>
        implements PlayerHelper.Listener, ExtendedDelegate {

    /**
     * Caches examined clips per uri and records trim, examine-finished and examine-error results
     * for them.
     */
    private VideoPrecutDelegate mClipLoader;
    private ClickDebouncer mDelayedRunner;
    private Uri mSourceUri;
    /**
     * The clip being trimmed; its start and end times are the current handle positions in
     * microseconds.
     */
    private MediaClip mTempCutClip;
    /**
     * Last handle or seek position in microseconds on the clip's original time scale; it is saved
     * and restored with instance state.
     */
    private long mCurrentSeekPositionUs = 0;
    /**
     * True while a handle is dragged; onSeek skips view updates while it is set.
     */
    private boolean mSeeking = false;

    /**
     * Timeline position passed back to the editor by restorePlayer; it is read from the args
     * bundle in onCreate.
     */
    private long mPlayerPosition = -1L;
    private int mAppendClipIndex;
    private boolean mShowFileSelection;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Once true, checkVideoInfo returns false, which ends further examination of the video.
     */
    private boolean mExamineDisabled;

    private Runnable mShowPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            view.setSelected(false);
            view.showProgressBar(true);
        }
    };

    /**
     * Posted by postTimeoutTask; if examination does not finish first, it reports a "Timeout"
     * error through reportError.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            reportError("Timeout");
            AppLogger.logError("VideoImportPresenter", "examine error: Timeout");
        }
    };
    /**
     * Run directly, not posted, when a cut is applied; it closes the import screen and also the
     * selection screen when that is showing.
     */
    private Runnable mRemoveFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            view.removeFragment(VideoImportFragment.class);
            if (view.isShowFragment(VideoSelectionFragment.class)) {
                view.removeFragment(VideoSelectionFragment.class);
            }
        }
    };

    public VideoImportPresenter(@NonNull TrackEditView view) {
        super(view);
        mClipLoader = new VideoPrecutDelegate(context, view, this);
    }

    private long getPlayerPosition(Bundle savedInstanceState) {
        return savedInstanceState != null ? savedInstanceState.getLong(
                "Key.Player.Current.Position", 0L) : 0L;
    }

    /**
     * A copy is stored, so the timeline clip and mTempCutClip are separate objects; updateAllClips
     * depends on this when it skips the temp clip by identity. The current trimmed start and end
     * become both the trim bounds and the initial bounds of the new clip.
     */
    private void applyCutToClip(MediaClip mediaClip) {
        final MediaClip clip = mediaClip.copy();
        clipManager.addClip(mAppendClipIndex, clip);
        timeToPxDiff.insertClip(clip, mAppendClipIndex, true);
        int ratioType = getRatioType();
        clip.setCanvasRatio(getClipDuration(ratioType));
        clip.setRatioType(ratioType);
        clip.setTrimStart(clip.getStartTime());
        clip.setTrimEnd(clip.getEndTime());
        clip.setInitialStart(clip.getStartTime());
        clip.setInitialEnd(clip.getEndTime());
        clip.setBackgroundMode(Preferences.getBackgroundType(context));
        clip.setBackgroundColors(getBackgroundColors());
        clip.refresh();
    }

    /**
     * Cancels the timeout before marking examination finished, so the timeout cannot report an
     * error for a clip that already succeeded.
     */
    private void applyClip(MediaClip clip) {
        if (clip == null) {
            return;
        }
        cancelTimeoutTask();
        mClipLoader.applyExamineFinish(clip);
    }

    private void addClipToPlayer(MediaClip clip) {
        videoPlayer.addClip(clip, 0);
    }

    /**
     * Start, end and seek position are turned into fractions of the clip's original range for the
     * handles. Track positions are given relative to the original start. The displayed time is the
     * cut duration, never below zero.
     */
    private void updateClipView(MediaClip clip) {
        if (clip == null) {
            return;
        }
        view.setAudioDisabled(clip.getAudioTrackCount() <= 0);
        view.setStartOffset(toProgress(clip.getStartTime(), clip));
        view.setZoomScale(toProgress(clip.getEndTime(), clip));
        view.setEndOffset(toProgress(mCurrentSeekPositionUs, clip));
        view.setTrackPosition(true, clip.getStartTime() - clip.getOriginalStartTime());
        view.setTrackPosition(false, clip.getEndTime() - clip.getOriginalStartTime());
        view.setCurrentTime(Math.max(clip.getCutDuration(), 0L));
    }

    /**
     * Puts the editor back as it was before the import: the temp clip leaves player index 0, every
     * timeline clip is added again, and the saved position is restored.
     */
    private void restorePlayer() {
        deleteTempClip();

        updateAllClips();

        updateTimeline(mPlayerPosition, true, true);

        videoPlayer.requestRender();

        view.setTotalDuration(clipManager.getTotalDuration());
    }

    /**
     * Runs only when the timeline holds exactly one clip after an insert, so the project ratio
     * follows that clip's canvas ratio. The stored ratio is written only when it differs.
     */
    private void syncSeekPosition() {
        if (clipManager.getSize() == 1) {
            float newSpeed = getClipDuration(getRatioType());
            updateCanvasSize(view.getCurrentState(), newSpeed);
            double oldSpeed = clipManager.getRatio();
            if (oldSpeed != newSpeed) {
                clipManager.setRatio(newSpeed);
            }
        }
    }

    private void clearPlayerClip() {
        videoPlayer.removeClip(-10000);
    }

    /**
     * The temp clip always sits at player index 0, the index used by addClipToPlayer and
     * setCutRange.
     */
    private void deleteTempClip() {
        if (mTempCutClip != null) {
            videoPlayer.removeClip(0);
            mTempCutClip.release();
        }
        AppLogger.logError("VideoImportPresenter", "deleteCurrentClip, mTempCutClip=" + mTempCutClip);
    }

    private void restoreCutState() {
        if (mTempCutClip == null) {
            return;
        }

        // Sends the clip's trimmed range to the player, then seeks to the saved position relative
        // to the clip start, clamped at zero.
        setCutRange(mTempCutClip, mTempCutClip.getStartTime(), mTempCutClip.getEndTime());
        updateTimeline(Math.max(mCurrentSeekPositionUs - mTempCutClip.getStartTime(), 0L), true, true);
        postTimeoutTask();
    }

    /**
     * Posted only when the loader reports that it is not examining this uri. The delay is twice
     * the file duration plus 3000: for a duration of 5000 it is 13000.
     */
    private void postTimeoutTask() {
        if (!mClipLoader.isExamining(mSourceUri)) {
            mainHandler.postDelayed(mTimeoutRunnable,
                    (long) (mTempCutClip.getFileInfo().getDuration() * 2L + 3000L));
            AppLogger.logError("VideoImportPresenter", "postDelayed TimeoutRunnable");
        } else {
            AppLogger.logError("VideoImportPresenter", "No need to initiate a timeout task, clip isAvailable");
        }
    }

    private void cancelTimeoutTask() {
        if (mTimeoutRunnable != null) {
            mainHandler.removeCallbacks(mTimeoutRunnable);
            AppLogger.logError("VideoImportPresenter", "remove TimeoutRunnable");
        }
    }

    private void updateAllClips() {
        // Restore all clip players
        for (int i = 0; i < clipManager.getSize(); i++) {
            VideoClip2 mediaClip = clipManager.getClip(i);
            // The temp clip is matched by identity and skipped; the player gets every other
            // timeline clip at its own index.
            if (mediaClip == mTempCutClip) {
                continue;
            }
            // A missing file is only logged; the clip is still added to the player.
            if (!FileUtils.fileExists(mediaClip.getFileInfo().getPath())) {
                AppLogger.logError("VideoImportPresenter", "File " + mediaClip.getFileInfo().getPath() + " does not exist!");
            }
            videoPlayer.addClip(mediaClip, i);
        }
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Stops any examination that is still running from passing checkVideoInfo.
        mExamineDisabled = true;
        if (videoPlayer != null) {
            videoPlayer.pause();
            videoPlayer.clearTracks();
            // Undoes the player update block and item selection block set in onCreate.
            videoPlayer.setUpdateEnabled(true);
            videoPlayer.clearClips();
        }

        mDelayedRunner.dispose();
        mClipLoader.onStop();
        itemManager.setSelectable(true);
        EventBusUtils.getInstance().post(new ImportDestroyEvent());
    }

    @Override
    public void processPause() {
        super.processPause();
        videoPlayer.pause();
    }

    @Override
    public void processResume() {
        super.processResume();
        videoPlayer.requestRender();
    }

    @Override
    protected boolean shouldSaveWorkspace() {
        // No workspace is saved while the file selection screen is showing.
        return !mShowFileSelection;
    }

    @Override
    public boolean hasRestorableWorkspace() {
        // Works as the apply action and returns true only when the cut clip was added to the
        // timeline. With no clip held, the import screen is closed either way; when isMuted is
        // true the player is also restored and examination disabled.
        if (isPlayerIdle())
            return false;

        AnalyticsHelper.trackEventDefault(context, "VideoImportPresenter", "Click", "Apply");

        if (mTempCutClip == null && !view.isMuted()) {
            view.removeFragment(VideoImportFragment.class);
            AppLogger.logError("VideoImportPresenter", "apply failed, mTempCutClip = null, No need to restore the player");
            return false;
        }

        if (mTempCutClip == null) {
            restorePlayer();
            view.removeFragment(VideoImportFragment.class);
            mExamineDisabled = true;
            AppLogger.logError("VideoImportPresenter", "apply failed, mTempCutClip = null, Need to restore the player");
            return false;
        }

        // Integer division in seconds: a 1.5 s source cut to 999,999 µs gives 1 and 0, so the hint
        // is shown. A 0.8 s source gives 0 and is allowed at its full length.
        if (mTempCutClip.getOriginalDuration() / 1000000L >= 1L
                && mTempCutClip.getCutDuration() / 1000000L < 1L) {
            Toast.makeText(context, context.getResources()
                    .getString(R.string.video_too_short_after_cut_hint) + " > 1s", Toast.LENGTH_SHORT).show();
            return false;
        }

        mClipLoader.applyTrimInfo(mTempCutClip);
        // The commit path runs when isMuted is true or isPlayingState is false. The steps run in
        // order: pause, insert the copy, clear the temp clip from index 0, reload every clip, sync
        // the ratio, seek to the new clip, then close the screens.
        if (view.isMuted() || !view.isPlayingState()) {
            videoPlayer.pause();

            applyCutToClip(mTempCutClip);

            deleteTempClip();

            updateAllClips();

            syncSeekPosition();

            seekPlayer(mAppendClipIndex);

            videoPlayer.requestRender();

            mRemoveFragmentRunnable.run();

            view.scrollToClip(mAppendClipIndex, 0L);
            view.setTotalDuration(clipManager.getTotalDuration());

            // Thumbnail bounds are a 72 dp square fitted to the clip's width-to-height ratio.
            int size = AppUtils.dpToPxInt(context, 72);
            ImageSize maxSize = CellItemHelper.calcThumbnailSize(size, size,
                    (float) mTempCutClip.getWidth() / (float) mTempCutClip.getHeight());
            VideoThumbnailCache2.loadThumbnail(context, mTempCutClip, maxSize.getWidth(), maxSize.getHeight());

            ImportAnalytics.logOriginalDuration(AppUtils.getDurationLabel((int) (mTempCutClip.getOriginalDuration() / 1000000)));
            ImportAnalytics.logCutDuration(AppUtils.getDurationLabel((int) (mTempCutClip.getCutDuration() / 1000000)));
            return true;
        } else {
            // On this path nothing is added to the timeline. The temp clip is dropped, and sticky
            // events hand the uri and its cached clip to whoever is listening.
            view.removeFragment(VideoImportFragment.class);

            deleteTempClip();
            EventBusUtils.getInstance().postSticky(new ImportFinishEvent());
            EventBusUtils.getInstance().postSticky(new UriItemPair(mSourceUri, mClipLoader.getClip(mSourceUri)));
        }
        return false;
    }

    @Override
    public int getRatioType() {
        // Returns 7 only when the saved ratio type is 7; any other saved value gives 1.
        int ratioType = 7;
        int savedRatioType = Preferences.getRatioType(context);
        if (savedRatioType != 7) {
            ratioType = 1;
        }
        return ratioType;
    }

    @Override
    public void replayFromStart() {
        updateTimeline(0L, true, true);
        videoPlayer.start();
    }

    @Override
    public void togglePlay() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        } else {
            videoPlayer.start();
        }
    }

    /**
     * Works as the cancel action. Its first branch uses the exact opposite of the commit condition
     * in hasRestorableWorkspace. It returns true after posting the finish event, plus the uri and
     * clip pair when the loader still has a clip. Otherwise it returns false when the timeline is
     * empty or view.isEditing is true, and true in every other case.
     */
    public boolean startProgressUpdate() {
        cancelTimeoutTask();

        mClipLoader.cancelTrim(mTempCutClip);

        videoPlayer.pause();
        if (!view.isMuted() && view.isPlayingState()) {
            view.removeFragment(VideoImportFragment.class);

            mExamineDisabled = true;
            deleteTempClip();
            AppLogger.logError("VideoImportPresenter", "cancel, is from selection fragment");
            EventBusUtils.getInstance().postSticky(new ImportFinishEvent());
            MediaClip needResetClip = mClipLoader.getClip(mSourceUri);
            if (needResetClip != null) {
                EventBusUtils.getInstance().postSticky(new UriItemPair(mSourceUri, needResetClip));
            }
            return true;
        }

        if (clipManager.getSize() <= 0) {
            AppLogger.logError("VideoImportPresenter", "cancel, clip size <= 0");
            return false;
        }

        if (view.isEditing()) {
            AppLogger.logError("VideoImportPresenter", "cancel, isFromShareAction=true");
            return false;
        }
        return true;
    }

    public MediaClip getCutClip() {
        return mTempCutClip;
    }

    /**
     * At speed 1 the plain message is shown; at speed 2 the formatted message gets 0.5 and the
     * suffix "(2.0x)".
     */
    void showMinDurationHint() {
        float speed = mTempCutClip.getSpeed();
        String content;
        if (speed == 1.0f) {
            content = view.getLocalizedResources().getString(R.string.video_duration_is_least_than_1s);
        } else {
            content = String.format(view.getLocalizedResources().getString(R.string.video_duration_is_least_than_xs), 1.0f / speed)
                    + String.format("(%.1fx)", speed);
        }
        AppUtils.showToast(context, content);
    }

    public void startCut() {
        AppLogger.logDebug("VideoImportPresenter", "startCut");
        mSeeking = true;
        videoPlayer.pause();
        // Widens the player range to the whole source so frames outside the current trim can be
        // previewed while dragging; stopCut narrows it again.
        setCutRange(mTempCutClip, 0, mTempCutClip.getOriginalDuration());
    }

    public void startSeek() {
        AppLogger.logDebug("VideoImportPresenter", "startSeek");
        mSeeking = true;
        videoPlayer.pause();
    }

    public void onSeekFinished() {
        // mSeeking is cleared 500 ms later, so onSeek callbacks that arrive during that time still
        // leave the handle position alone.
        mHandler.postDelayed(() -> mSeeking = false, 500L);
        updateTimeline(mCurrentSeekPositionUs - mTempCutClip.getStartTime(), true, true);
    }

    private Uri getSavePathFromIntent(Intent intent) {
        return intent != null ? intent.getParcelableExtra("Key.Save.File.Path") : null;
    }

    /**
     * These readers return 0 or null when the bundle is null; onCreate passes them the args
     * bundle.
     */
    private int getAppendClipIndex(Bundle savedInstanceState) {
        return savedInstanceState != null ? savedInstanceState
                .getInt("Key.Append.Clip.Index", 0) : 0;
    }

    private int getCurrentClipIndex(Bundle savedInstanceState) {
        return savedInstanceState != null ? savedInstanceState
                .getInt("Key.Current.Clip.Index", 0) : 0;
    }

    private Uri getSelectedUri(Bundle savedInstanceState) {
        return savedInstanceState != null ? savedInstanceState
                .getParcelable("Key.Selected.Uri") : null;
    }

    private void showToast(String e) {
        // The toast appears only when AppUtils.isVersionNameValid returns false; otherwise the
        // message is dropped.
        if (!AppUtils.isVersionNameValid(context)) {
            Toast.makeText(context, e, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // The player is emptied and its updates blocked before the temp clip is placed alone at
        // index 0.
        videoPlayer.clearClips();

        mShowFileSelection = isShowFileSelection(intent);
        mPlayerPosition = getPlayerPosition(args);
        setRestorePosition(-1);
        mAppendClipIndex = getAppendClipIndex(args);

        getCurrentClipIndex(args);

        itemManager.setSelectable(false);
        videoPlayer.resetState();
        videoPlayer.setUpdateEnabled(false);
        clearPlayerClip();
        mShowPlayerRunnable.run();

        mDelayedRunner = new ClickDebouncer();
        // The selected uri in args wins over the intent's save path extra.
        mSourceUri = resolveSourceUri(intent, args);
        // A clip already held is kept; otherwise the loader's cached clip for the uri is used.
        // When neither exists, PlayerHelper loads the uri with this presenter as its listener.
        if (mTempCutClip == null) {
            mTempCutClip = mClipLoader.getClip(mSourceUri);
        }
        if (mTempCutClip != null) {
            onClipCreated(mTempCutClip);
            onClipInitialized(mTempCutClip);
        } else {
            PlayerHelper playerHelper = new PlayerHelper(context, this);
            playerHelper.initMediaClipInfo(mSourceUri);
        }
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onClipCreated(final MediaClip mediaClip) {
        // View updates are posted to the main handler, while the player add runs at once on the
        // calling thread.
        mainHandler.post(() -> {
            updateClipView(mediaClip);
            view.showClipInfo(mediaClip);
        });
        try {
            addClipToPlayer(mediaClip);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorWithError("VideoImportPresenter", "initVideoPlayer occur exception", e);
            // Any failure to add the clip becomes CodedException 4107, which reaches the caller.
            throw new CodedException(4107);
        }
        VideoFileInfo videoFileInfo = mediaClip.getFileInfo();
        AppLogger.logError("VideoImportPresenter", "视频相关信息：\n" + "文件扩展名：" + FileExtensionUtils.getExtension(
                videoFileInfo.getPath()) + ", \n" + videoFileInfo);
    }

    public void setCutProgress(float progress) {
        VideoClip2 mediaClip = mTempCutClip;
        if (mediaClip == null) {
            AppLogger.logError("VideoImportPresenter", "cutProgress failed: mediaClip == null");
            return;
        }
        // Maps the handle progress onto the clip's original range. When tryDecodeClip returns
        // false, the player seeks to that time relative to the clip start, clamped at zero. The
        // shown duration is measured from the original start.
        mCurrentSeekPositionUs = ClipTimeUtils.getTimeFromProgress(mediaClip.getOriginalStartTime(),
                mTempCutClip.getOriginalEndTime(), progress);
        if (!VideoFrameManager.getInstance().tryDecodeClip(mTempCutClip)) {
            updateTimeline(Math.max(mCurrentSeekPositionUs - mTempCutClip.getStartTime(), 0L), false, false);
        }
        view.setDuration(mCurrentSeekPositionUs - mTempCutClip.getOriginalStartTime());
    }

    @Override
    public void onClipInitialized(MediaClip mediaClip) {
        mTempCutClip = mediaClip;
        restoreCutState();
        // Used for set an initial rect for the thumbnails and video player.
        Rect rect = getClipRect(AppUtils.dpToPxInt(context, 8), mediaClip.getVideoRatio());
        view.setSelected(true);
        view.setPlayerSize(rect.width(), rect.height());
    }

    /**
     * The box is a square whose side is the screen's short side minus the margin; the second
     * argument is passed as the ratio to fit inside it.
     */
    private Rect getClipRect(int margin, float mCurrentSpeed) {
        int mw = AppUtils.getScreenShortSide(this.context);
        mw -= margin;
        Rect clipRect = new Rect(0, 0, mw, mw);
        return ViewUtils.getAspectFitRect(clipRect, mCurrentSpeed);
    }

    @Override
    public void onError(final int errorCode) {
        reportError("Error: " + errorCode);
        // The error dialog is shown only when isPlayingState is false.
        if (!view.isPlayingState()) {
            view.showErrorDialog(errorCode, getOpenFailedHint(errorCode));
        }
    }

    private String getOpenFailedHint(int errorCode) {
        return context.getString(R.string.open_video_failed_hint) + " (" + errorCode + ")";
    }

    private void reportError(String log) {
        cancelTimeoutTask();

        // Records the failure for this uri in the loader; the UriWrapper event is posted only when
        // isPlayingState is true.
        mClipLoader.applyExamineError(mSourceUri);
        if (view.isPlayingState()) {
            EventBusUtils.getInstance().post(new UriWrapper(mSourceUri));
        }

        showToast(log);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mCurrentSeekPositionUs", mCurrentSeekPositionUs);
        if (mTempCutClip != null) {
            // The clip is stored as its ClipInfo in JSON; onRestoreInstanceState reads it back
            // from the same key.
            outState.putString("mTempCutClip", new Gson().toJson(mTempCutClip.getClipInfo()));
        }
    }

    private float toProgress(long time, MediaClip clip) {
        return ClipTimeUtils.getProgressFromTime(time, clip.getOriginalStartTime(), clip.getOriginalEndTime());
    }

    /**
     * Writes the range into the clip's property and pushes it to the player at index 0, the temp
     * clip's slot.
     */
    private void setCutRange(MediaClip clip, long start, long end) {
        VideoClipProperty property = clip.getClipProperty();
        property.startTime = start;
        property.endTime = end;
        videoPlayer.updateClipProperty(0, property);
    }

    /**
     * Keeps at least one second between the handles. Example: with the end at 8,000,000 µs, a left
     * handle that maps to 7,500,000 leaves 500,000 µs. It is moved to 7,000,000, clamped at zero,
     * and the progress for 7,000,000 is returned instead. The right handle is pushed to start plus
     * one second, capped at the original duration.
     */
    public float applyCutProgress(double progress, boolean left, boolean ignoreHint) {
        VideoClip2 mediaClip = mTempCutClip;
        if (mediaClip == null) {
            AppLogger.logError("VideoImportPresenter", "cutProgress failed: mediaClip == null");
            return (float) progress;
        }
        float newProgress = (float) progress;
        if (left) {
            long startTime = ClipTimeUtils.getTimeFromProgress(mediaClip.getOriginalStartTime(),
                    mTempCutClip.getOriginalEndTime(), progress);
            long duration = mTempCutClip.getEndTime() - startTime;
            if (duration < 1000000L) {
                startTime = Math.max(0, (mTempCutClip.getEndTime() - 1000000L));
                newProgress = ClipTimeUtils.getProgressFromTime(startTime, mTempCutClip.getOriginalStartTime(),
                        mTempCutClip.getOriginalEndTime());
            }
            mCurrentSeekPositionUs = startTime;
            mTempCutClip.setStartTime(startTime);
        } else {
            long startTime = ClipTimeUtils.getTimeFromProgress(mediaClip.getOriginalStartTime(),
                    mTempCutClip.getOriginalEndTime(), progress);
            long duration = startTime - mTempCutClip.getStartTime();
            if (duration < 1000000L) {
                startTime = Math.min(mTempCutClip.getOriginalDuration(), (mTempCutClip.getStartTime() + 1000000L));
                newProgress = ClipTimeUtils.getProgressFromTime(startTime, mTempCutClip.getOriginalStartTime(),
                        mTempCutClip.getOriginalEndTime());
            }
            mCurrentSeekPositionUs = startTime;
            mTempCutClip.setEndTime(startTime);
        }

        // A returned progress more than 0.001 away from the input means the handle was clamped. In
        // that case, unless ignoreHint is set, the minimum-duration hint is scheduled 2000 ms
        // later through mDelayedRunner.
        if (!ignoreHint && Math.abs(newProgress - progress) > 0.001f) {
            mDelayedRunner.runDelayed(
                2000L, v -> this.showMinDurationHint());
        }
        // The clip's time range is refreshed from the new start and end before the view and player
        // read it.
        mTempCutClip.updateTimeRange(mTempCutClip.getStartTime(), mTempCutClip.getEndTime());

        view.setDuration(mCurrentSeekPositionUs - mTempCutClip.getOriginalStartTime());
        updateClipView(mTempCutClip);
        if (!VideoFrameManager.getInstance().tryDecodeClip(mTempCutClip)) {
            updateTimeline(mCurrentSeekPositionUs, false, false);
        }
        return newProgress;
    }

    @Override
    public void onRectChanged(int widthDiff, int heightDiff, int leftDiff, int topDiff) {
        super.onRectChanged(widthDiff, heightDiff, leftDiff, topDiff);
        // Only widthDiff values 2, 3 and 4 mark examination finished for the temp clip.
        if (widthDiff == 2 || widthDiff == 3 || widthDiff == 4) {
            applyClip(mTempCutClip);
        }
    }

    public void stopCut(boolean left) {
        if (mTempCutClip == null) {
            AppLogger.logError("VideoImportPresenter", "stopCut failed: mediaClip == null");
            return;
        }
        AppLogger.logDebug("VideoImportPresenter", "stopCut=" + left);
        mHandler.postDelayed(() -> mSeeking = false, 500L);
        // Restores the player range to the trimmed start and end, undoing startCut. It then shows
        // the first frame for the left handle, or the last cut frame for the right handle.
        setCutRange(mTempCutClip, mTempCutClip.getStartTime(), mTempCutClip.getEndTime());
        updateTimeline(left ? 0 : mTempCutClip.getCutDuration(), true, true);
    }

    @Override
    public void onSeek(long offsetUs) {
        videoPlayer.requestRender();
        if (!mSeeking && mTempCutClip != null) {
            // offsetUs is relative to the clip start, so the original start is subtracted to get
            // the elapsed source time.
            view.setDuration(mTempCutClip.getStartTime() + offsetUs - mTempCutClip.getOriginalStartTime());
            view.setEndOffset(
                    toProgress(offsetUs + mTempCutClip.getStartTime(), mTempCutClip));
        }
    }

    private Uri resolveSourceUri(Intent intent, Bundle args) {
        Uri uri = getSelectedUri(args);
        if (uri != null) {
            return uri;
        }
        return getSavePathFromIntent(intent);
    }

    private boolean isShowFileSelection(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.Show.File.Selection", false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The clip is rebuilt only when none is held. A parse failure is printed and leaves
        // mTempCutClip null, so onCreate falls back to the loader or PlayerHelper.
        mCurrentSeekPositionUs = savedInstanceState.getLong("mCurrentSeekPositionUs");
        if (mTempCutClip == null) {
            String cutClipStr = savedInstanceState.getString("mTempCutClip");
            if (!TextUtils.isEmpty(cutClipStr)) {
                try {
                    mTempCutClip = new MediaClip(new Gson().fromJson(cutClipStr, VideoClip2.class));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean checkVideoInfo(VideoFileInfo fileInfo) {
        // Returns false after destroy, cancel, or the restore-player apply path, which ends any
        // examination still running.
        return !mExamineDisabled;
    }

    @Override
    public String getTag() {
        return "VideoImportPresenter";
    }

    /**
     * Moves one handle to an exact time: mode 1 is the left handle, any other value the right. It
     * uses the same startCut, applyCutProgress and stopCut sequence as a drag, with the hint
     * suppressed.
     */
    public void seekToPosition(long startPositionUs, int mode) {
        startCut();

        VideoClip2 clip = getCutClip();
        // An exact one-second position is moved forward by 1 ms
        if (startPositionUs == TimeUnit.SECONDS.toMicros(1)) {
            startPositionUs += 1000;
        }
        // Progress is the position divided by the original length, with no start offset: 2,500,000
        // µs in a 10,000,000 µs source gives 0.25.
        double progress = (double) startPositionUs / (clip.getOriginalEndTime() - clip.getOriginalStartTime());
        applyCutProgress(progress, mode == 1, true);
        updateTimeline(startPositionUs, true, true);
        view.setEndOffset((float) progress);
        // The handle offsets are set again 100 ms later, after the other updates have run.
        mainHandler.postDelayed(() -> {
            if (mode == 1) {
                view.setStartOffset((float) progress);
            } else {
                view.setZoomScale((float) progress);
            }
            view.setEndOffset((float) progress);
        }, 100);
        stopCut(mode == 1);
        view.setTrackPosition((mode == 1), startPositionUs);
    }
}
