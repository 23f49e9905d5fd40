/*
 * Loads one video from a path in the launch arguments, probes it off the main thread and builds a
 * clip for the shared player. It then keeps the crop view's buttons, loading indicator, title and
 * progress in step with playback. Seek bar drags pause the player, issue quick seeks and then a
 * delayed forced seek. mShowControlsRunnable and mSeekRunnable are posted through ThreadUtils, and
 * every new seek or state change cancels the pending ones first. Instance state saves the player
 * position and play state so a recreated presenter can seek back.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.CrashReporter;
import com.jalralin.baseutils.utils.FileExtensionUtils;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.CodedException;
import com.jalralin.utils.ViewUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.ga.VideoPreviewAnalytics;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.CropView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.VideoPlayerUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Preview presenter for a single clip on the player from VideoPlayer.getInstance(). Player state
 * arrives through onRectChanged and positions through onSeek. Both drive the crop view's loading
 * indicator, rotate and mirror buttons, and title.
 */
public class VideoPreviewPresenter extends BasePresenter<CropView> implements VideoPlayer.RectListener, VideoPlayer.PositionListener {
    /**
     * Shared singleton taken in the constructor. Its filter is disabled while this presenter lives
     * and re-enabled in processDestroy before release.
     */
    private VideoPlayer mVideoPlayer;
    /**
     * Null until createMediaClip runs on the main thread. onSeek, onPlayStateChanged and the seek
     * bar all bail out or skip work while it is null.
     */
    private MediaClip mMediaClip;

    /**
     * Stays 0 on a fresh start. After restore it may be -1 when no position was saved, which
     * createMediaClip clamps to 0.
     */
    private long mRestorePosition = 0L;

    /**
     * Records the player state when playback is paused by the user or the host. It is saved to and
     * restored from instance state, defaulting to -1 when absent.
     */
    private int mPlayState = 3;
    /**
     * True from the start of a drag until onStopTrackingTouch finishes. While set, onSeek does not
     * overwrite the title and progress, and the near-end check does not hide the crop panel.
     */
    private boolean mUserSeeking = false;
    /**
     * Stays at the -1 sentinel until the user moves the bar. onStopTrackingTouch only issues a
     * final seek once a real position was chosen.
     */
    private long mSeekPosition = -1;
    /**
     * Last position delivered by onSeek. It is read by the near-end check in state 4.
     */
    private long mCurrentPosition = -1;
    /**
     * Start time in milliseconds of the current load, used to report load duration on success or
     * failure.
     */
    private long mInitStartTime = -1;

    private final SeekRunnable mSeekRunnable = new SeekRunnable();

    /**
     * 播放已开始时显示加载状态
     */
    private final Runnable mShowControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 500 or 400 ms after a seek or a buffering state, so the loading indicator only
            // appears if the player is still started by then.
            boolean isStarted = mVideoPlayer.isStarted();
            if (isStarted) {
                mView.setCropLoading(true);
            }

        }
    };

    /**
     * 隐藏控制条
     */
    private Runnable mHideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            mView.setCropLoading(false);
            mView.setMirrorEnabled(false);
            mView.setRotateEnabled(false);
            // Clearing the field marks the controls as no longer auto-hidden. toggleControls and
            // the state-3 branch check this null state.
            mHideControlsRunnable = null;
        }
    };

    /**
     * Restarts the 500 ms delay each time the player reports state 1, so repeated reports keep
     * pushing the indicator back. Any pending forced seek is dropped.
     */
    private void startProgressUpdate() {
        ThreadUtils.removeCallbacks(mShowControlsRunnable);
        ThreadUtils.removeCallbacks(mSeekRunnable);

        mView.setCropLoading(false);
        mView.setRotateEnabled(false);

        ThreadUtils.postDelayed(mShowControlsRunnable, 500);
    }

    private void stopProgressUpdate() {
        ThreadUtils.removeCallbacks(mShowControlsRunnable);
        mView.setCropLoading(false);
    }

    public VideoPreviewPresenter(@NonNull CropView view) {
        super(view);
        mVideoPlayer = VideoPlayer.getInstance();
        // Registering this presenter as both listeners routes every player state change to
        // onRectChanged and every position update to onSeek.
        mVideoPlayer.setFilterEnabled(false);
        mVideoPlayer.setRectListener((VideoPlayer.RectListener) this);
        mVideoPlayer.setPositionListener((VideoPlayer.PositionListener) this);
    }

    /**
     * Updates buttons and the play/pause icon for states 2, 3 and 4; other states leave the view
     * unchanged.
     */
    protected void onPlayStateChanged(int state) {
        switch (state) {
            case 2:
                mView.setRotateEnabled(true);
                mView.setIconResource(R.drawable.ic_video_play);
                break;
            case 3:
                mView.setRotateEnabled(false);
                mView.setCropLoading(false);
                if (mHideControlsRunnable == null) {
                    mView.setMirrorEnabled(false);
                }
                mView.setIconResource(R.drawable.ic_pause);
                break;
            case 4:
                mView.setRotateEnabled(true);
                mView.setMirrorEnabled(true);
                mView.setIconResource(R.drawable.ic_video_play);
                break;
        }

        if (state == 4) {
            if (!mUserSeeking && mVideoPlayer != null && mMediaClip != null) {
                // Hides the panel when playback stops within 200000 of the end without a user
                // drag. With duration 5000000, a position of 4850000 passes because it is at least
                // 4800000.
                if (mCurrentPosition >= mMediaClip.getDuration() - 200000) {
                    mView.hideCropPanel();
                }
            }
        }
    }

    /**
     * With show false, the quick unforced seek is followed 500 ms later by a forced seek to the
     * same position. Each call cancels the previous pending one, so a drag force-seeks only where
     * it rests. With show true, the caller already forced the seek and only the loading indicator
     * is scheduled.
     */
    protected void seekTo(long position, boolean show, boolean force) {
        if (mVideoPlayer == null || position < 0) {
            return;
        }

        ThreadUtils.removeCallbacks(mShowControlsRunnable);
        ThreadUtils.removeCallbacks(mSeekRunnable);

        mView.setCropLoading(false);
        mView.setRotateEnabled(false);

        // An index of -1 is passed through unchanged to updateClipPosition.
        mVideoPlayer.updateClipPosition(-1, position, force);
        if (!show) {
            mSeekRunnable.setSeekPosition(position);
            ThreadUtils.postDelayed(mSeekRunnable, 500);
        } else {
            ThreadUtils.postDelayed(mShowControlsRunnable, 500);
        }
    }

    public void toggleControls() {
        if (mVideoPlayer == null) {
            return;
        }
        // While the auto-hide is still pending, rotate follows crop enablement and mirror follows
        // cropping. Otherwise mirror and rotate are both set from the cropping state alone. Either
        // way the pending hide is then cancelled for good.
        if (mHideControlsRunnable != null) {
            if (!mView.isCropEnabled()) {
                mView.setRotateEnabled(true);
            }
            if (!mView.isCropping()) {
                mView.setMirrorEnabled(true);
            }
        } else {
            final boolean isCropMode = mView.isCropping();
            mView.setMirrorEnabled(!isCropMode);
            if (!isCropMode) {
                mView.setRotateEnabled(true);
            } else {
                mView.setRotateEnabled(false);
            }
        }
        ThreadUtils.removeCallbacks(mHideControlsRunnable);
        mHideControlsRunnable = null;
    }

    public void stopPlayback() {
        if (mVideoPlayer != null) {
            mVideoPlayer.restartPlayback();
        }
    }

    public void togglePlayback() {
        if (mVideoPlayer == null) {
            return;
        }
        // Rotate is enabled before the first start.
        if (!mVideoPlayer.isStarted()) {
            mView.setRotateEnabled(true);
        }
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
        } else {
            mVideoPlayer.start();
        }
    }

    public SeekBar.OnSeekBarChangeListener getSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mMediaClip == null || !fromUser) {
                    return;
                }

                mUserSeeking = true;
                // Progress is a 0–100 percentage, multiplied before dividing to keep precision in
                // long arithmetic. For example, 25 of a 8000000 duration gives 2000000.
                mSeekPosition = progress * mMediaClip.getDuration() / 100L;
                mView.setCropTitle(TimeFormatUtils.formatClipTime(mSeekPosition));
                seekTo(mSeekPosition, false, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels any pending auto-hide and pauses playback for the whole drag,
                // remembering the prior state.
                mUserSeeking = true;

                if (mHideControlsRunnable != null) {
                    ThreadUtils.removeCallbacks(mHideControlsRunnable);
                    mHideControlsRunnable = null;
                }

                if (mVideoPlayer != null) {
                    mPlayState = mVideoPlayer.getPlayerState();
                    mVideoPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Forced seek with show true, issued while mUserSeeking is still true. The flag is
                // cleared only after this seek is requested.
                if (mSeekPosition != -1) {
                    seekTo(mSeekPosition, true, true);
                    mView.setCropTitle(TimeFormatUtils.formatClipTime(mSeekPosition));
                }

                mUserSeeking = false;
            }
        };
    }

    /**
     * Debounced forced seek scheduled by seekTo. After seeking it schedules the loading indicator
     * 400 ms later.
     */
    private class SeekRunnable implements Runnable {
        long seekPosition = 0L;

        void setSeekPosition(long seekPosition) {
            this.seekPosition = seekPosition;
        }

        @Override
        public void run() {
            if (mVideoPlayer != null) {
                AppLogger.logError("VideoPreviewPresenter", "forceSeekTo:" + seekPosition);
                mVideoPlayer.updateClipPosition(-1, seekPosition, true);
                ThreadUtils.postDelayed(mShowControlsRunnable, 400);
            }
        }
    }

    @Override
    public String getTag() {
        return "VideoPreviewPresenter";
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // A missing argument bundle or key yields a null path. initVideoInfo then bails out if the
        // resulting Uri is null.
        final String videoPath = (args != null ? args.getString("Key.Video.Preview.Path") : null);
        final Uri uri = PathUtils.getUriFromPath(videoPath);
        initVideoInfo(uri);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Both values fall back to -1 when absent. The -1 position is clamped to 0 when the clip
        // is created.
        mRestorePosition = savedInstanceState.getLong("mPreviousPosition", -1);
        mPlayState = savedInstanceState.getInt("mPreviousPlayState", -1);

        AppLogger.logError(getTag(), "restoreVideoState-mPreviousPosition=" + mRestorePosition);
        AppLogger.logError(getTag(), "restoreVideoState-mPreviousPlayState=" + mPlayState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved when there is no player, so a later restore sees the -1 defaults.
        if (mVideoPlayer != null) {
            outState.putLong("mPreviousPosition", mVideoPlayer.getCurrentPosition());
            outState.putInt("mPreviousPlayState", mPlayState);

            AppLogger.logError(getTag(), "saveVideoState-mPreviousPosition=" + mVideoPlayer.getCurrentPosition());
            AppLogger.logError(getTag(), "saveVideoState-mPreviousPlayState=" + mPlayState);
        }
    }

    @Override
    public void processPause() {
        super.processPause();
        if (mVideoPlayer != null) {
            mPlayState = mVideoPlayer.getPlayerState();
            mVideoPlayer.pause();
        }
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Pending seeks and indicator posts are cancelled first so none runs against a released
        // player.
        ThreadUtils.removeCallbacks(mSeekRunnable);
        ThreadUtils.removeCallbacks(mShowControlsRunnable);
        if (mVideoPlayer == null) {
            AppLogger.logError(getTag(), "processDestroy failed: mVideoPlayer == null");
            return;
        }

        mVideoPlayer.setFilterEnabled(true);
        mVideoPlayer.release();
    }

    private void initVideoInfo(final Uri uri) {
        if (uri == null) {
            AppLogger.logError(getTag(), "initVideoInfo failed: uri == null");
            return;
        }

        // State 0 hides the crop area and shows loading until the clip is ready. Other states
        // leave the view as it is.
        final boolean stopPlayback = mVideoPlayer.getPlayerState() == 0;
        if (stopPlayback) {
            mView.setCropVisible(false);
            mView.setCropLoading(true);
        }

        AppLogger.logError(getTag(), "初始化视频信息");

        VideoPreviewAnalytics.logInitStart();

        mInitStartTime = System.currentTimeMillis();

        // Path resolution and probing run on the io scheduler. Clip creation and view updates run
        // on the main thread because createMediaClip seeks and touches the view. Any exception,
        // including a CodedException from probing, reaches onInitError. Under RxJava 2, a null
        // path emitted through onNext arrives there as a NullPointerException.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext(AppUtils.getPathFromUri(mContext, uri));
            }
        }).map(new Function<String, VideoFileInfo>() {
            @Override
            public VideoFileInfo apply(String s) throws Exception {
                return getVideoFileInfo(s);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Function<VideoFileInfo, MediaClip>() {
            @Override
            public MediaClip apply(VideoFileInfo info) throws Exception {
                return createMediaClip(info);
            }
        }).subscribe(new Consumer<MediaClip>() {
            @Override
            public void accept(MediaClip clip) throws Exception {
                VideoPreviewAnalytics.logInitSuccess(System.currentTimeMillis() - mInitStartTime);
                // The crop box is the largest rect of the clip's width/height ratio that fits the
                // preview layout size.
                final Rect cropBound = ViewUtils.getAspectFitRect(mView.getPreviewLayoutSize(), (float) clip.getRatio());
                mView.setCropVisible(true);
                // 设置裁切尺寸
                mView.setCropSize(cropBound.width(), cropBound.height());
                // 设置裁切框标题：当前裁切时间点
                mView.setCropTitle(TimeFormatUtils.formatClipTime(0));
                mView.setIconPath(TimeFormatUtils.formatClipTime(clip.getDuration()));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onInitError(throwable);
            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }

        });
    }

    private void onInitError(Throwable throwable) {
        AppLogger.logError(getTag(), "初始化视频失败！");
        AppLogger.logError(getTag(), "consumerThrowable: throwable exception:" + throwable);

        VideoPreviewAnalytics.logInitFailed(System.currentTimeMillis() - mInitStartTime);
        // Coded failures report their own code and send a crash report. Any other throwable is
        // reported with the fixed code 4101. In both cases the code is passed to
        // mView.setRotation.
        if (throwable instanceof CodedException) {
            CodedException codedException = (CodedException) throwable;
            VideoPreviewAnalytics.logInitError(VideoPlayerUtils.getErrorMessage(codedException.getCode()));
            if (codedException.getCode() == 4353) {
                AppLogger.logError(getTag(), "初始化视频失败：获取视频相关信息失败");
            }

            CrashReporter.sendCrashReport(mContext, new Exception("Fake Exception:Failed to init:" + codedException.getCode()), false, null, false);
            mView.setRotation(codedException.getCode());
        } else {
            VideoPreviewAnalytics.logInitError(VideoPlayerUtils.getErrorMessage(4101));
            mView.setRotation(4101);
        }
    }

    private VideoFileInfo getVideoFileInfo(String localVideoPath) throws CodedException {
        VideoFileInfo videoFileInfo = new VideoFileInfo();
        videoFileInfo.setFilePath(localVideoPath);
        AppLogger.logError(getTag(), "localPathMapVideoFileInfo: getVideoInfo start");
        int infoResult = VideoEditor.getVideoInfo(mContext, localVideoPath, videoFileInfo);
        // Any result other than 1 aborts with that result as the exception code.
        if (infoResult != 1) {
            AppLogger.logError(getTag(), "localPathMapVideoFileInfo failed: get video info failed");
            throw new CodedException(infoResult, "GetVideoInfo Failed");
        }

        // Rejects files with no video track, a non-positive width or height, or a duration whose
        // value times 1000 is under 500. For example, 0.4 gives 400 and is rejected, while 0.5
        // gives exactly 500 and passes.
        boolean wrongVideoFile = !videoFileInfo.hasVideo()
                || videoFileInfo.getVideoWidth() <= 0
                || videoFileInfo.getVideoHeight() <= 0
                || videoFileInfo.getVideoDuration() * 1000.0 < 500;

        if (wrongVideoFile) {
            AppLogger.logError(getTag(), "localPathMapVideoFileInfo failed: Wrong video file");
            // infoResult is 1 at this point, so this exception carries code 1.
            throw new CodedException(infoResult, "Wrong video file");
        }

        AppLogger.logError(getTag(), "localPathMapVideoFileInfo: getVideoInfo ok");
        return videoFileInfo;
    }

    /**
     * mMediaClip is assigned before the player receives it, because seek and position callbacks
     * read it. The clip is then set at index 0, force-seeked to the restored position (0 on a
     * fresh start), and started.
     */
    private MediaClip createMediaClip(VideoFileInfo videoFileInfo) {
        mMediaClip = new MediaClip();
        // Float division gives the display ratio, such as 1920/1080 ≈ 1.778, which later sizes the
        // crop box.
        mMediaClip.setRatio((double) ((float) videoFileInfo.getVideoWidth() / videoFileInfo.getVideoHeight()));
        mMediaClip.setVideoFileInfo(videoFileInfo);
        mMediaClip.setMode(7);
        mMediaClip.setIndex(-1);
        mMediaClip.initialize();
        mVideoPlayer.setTimelineClip(mMediaClip, 0);
        seekTo(Math.max(mRestorePosition, 0), true, true);
        mVideoPlayer.start();

        AppLogger.logError(getTag(), "视频相关信息：\n"
                + "文件扩展名：" + FileExtensionUtils.getExtension(videoFileInfo.getFilePath())
                + ", \n" + videoFileInfo);

        return mMediaClip;
    }

    @Override
    public void onSeek(long position) {
        if (mMediaClip == null || mVideoPlayer == null) {
            return;
        }

        // A render is requested on every position update, even when the view is not updated
        // afterwards.
        mVideoPlayer.requestRender();

        mCurrentPosition = position;
        // When a looping player reaches or passes the clip duration, playback restarts.
        if (mVideoPlayer.getCurrentPosition() >= mMediaClip.getDuration() && mVideoPlayer.isLooping()) {
            mVideoPlayer.restartPlayback();
        }

        //表明不是在seek的，这里才更新时间
        if (!mUserSeeking && !mVideoPlayer.isStarted()) {
            // Percentage of the clip reached, e.g. position 3000000 of 12000000 gives 25. It is
            // only applied while the player is not started and no drag is in progress.
            mView.setCropRatio((int) (position * 100 / mMediaClip.getDuration()));
            mView.setCropTitle(TimeFormatUtils.formatClipTime(position));
        }
    }

    @Override
    public void onRectChanged(int state, int width, int height, int rotation) {
        if (mVideoPlayer == null) {
            return;
        }

        onPlayStateChanged(state);

        // Button state is updated first. Only state 1 schedules the loading indicator. States 2, 3
        // and 4 cancel it and hide loading; other states change no scheduling.
        switch (state) {
            case 1:
                startProgressUpdate();
                break;
            case 2:
                stopProgressUpdate();
                break;
            case 3:
                stopProgressUpdate();
                break;
            case 4:
                stopProgressUpdate();
                break;
        }
    }
}
