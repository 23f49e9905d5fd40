/*
 * Turns a Uri into a MediaClip through an RxJava chain. Path resolution and metadata reading run
 * on the io scheduler; the results are then observed on the Android main thread, where the
 * listener vets the info and the clip is built and delivered. Listener callbacks come in the order
 * onLoadStart, checkVideoInfo, onClipCreated, onClipInitialized. A failure in the chain ends in
 * onInitError, which reports a numeric code through onError.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AnalyticsTracker;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.CrashReporter;
import com.jalralin.baseutils.utils.FileExtensionUtils;
import com.jalralin.exception.VideoTooShortException;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppInitializer;
import com.jalralin.instashot.data.ErrorMessages;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.CodedException;
import com.jalralin.instashot.ga.GaTracker;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.VideoPlayerUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.Callable;

public class PlayerHelper {
    private Context context;
    private Listener listener;
    /**
     * Defaults to -1; a value of 1 forces createFallbackInfo whatever the media type.
     */
    private int mode = -1;

    /**
     * One second in microseconds; createMediaClip rejects clips shorter than this.
     */
    private long minDurationUs = 1000000L;

    public PlayerHelper(Context context, @NonNull Listener listener) {
        // Checked at run time because the annotation alone does not stop a null argument.
        if (listener == null) {
            throw new IllegalArgumentException("listener parameter cannot be null");
        }
        this.context = context;
        this.listener = listener;
    }

    public PlayerHelper(Context context, @NonNull Listener listener, int mode) {
        this(context, listener);
        this.mode = mode;
    }

    /**
     * filter, createMediaClip and the listener calls they make sit after observeOn, so they run on
     * the main thread, while resolveFilePath and loadVideoInfo run on the io scheduler.
     */
    public void initMediaClipInfo(final Uri uri) {
        AppLogger.logError("PlayerHelper", "initMediaClipInfo, uri=" + uri);
        Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return resolveFilePath(uri);
            }
        }).map(new Function<String, VideoFileInfo>() {
            @Override
            public VideoFileInfo apply(String path) throws Exception {
                return loadVideoInfo(path);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                listener.onLoadStart();
            }
        }).filter(new Predicate<VideoFileInfo>() {
            @Override
            public boolean test(VideoFileInfo videoFileInfo) throws Exception {
                return listener.checkVideoInfo(videoFileInfo);
            }
        }).map(new Function<VideoFileInfo, MediaClip>() {
            @Override
            public MediaClip apply(VideoFileInfo videoFileInfo) throws Exception {
                return createMediaClip(videoFileInfo);
            }
        }).subscribe(new Consumer<MediaClip>() {
            @Override
            public void accept(MediaClip mediaClip) throws Exception {
                if (mediaClip != null) {
                    listener.onClipInitialized(mediaClip);
                } else {
                    AppLogger.logError("PlayerHelper", "Initializing mediaClipInfo failed.");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onInitError(throwable);
            }
        });
    }

    /**
     * Tries the direct path first, then the real-path lookup. If neither yields an existing file,
     * it copies the content into a file, and a copy failure is only logged. The source label
     * depends on whether a path was found, or else on the Uri's kind. A null Uri throws
     * IllegalArgumentException, which onInitError maps to 4101; no usable file throws code 4096.
     */
    private String resolveFilePath(Uri uri) {
        if (uri == null) {
            AppLogger.logError("PlayerHelper", "initFileInfo failed: uri == null");
            throw new IllegalArgumentException("initFileInfo failed: uri == null");
        }

        AppInitializer.init(context);
        AppInitializer.setEnabled(context, false);

        String filePath = AppUtils.getPathFromUri(context, uri);
        if (filePath == null) {
            filePath = AppUtils.getRealPathFromUri(context, uri);
            AppLogger.logError("PlayerHelper", "fetcherImagePath, path=" + filePath);
        }

        if (!FileUtils.fileExists(filePath)) {
            try {
                filePath = AppUtils.copyCloudUriToFile(context, uri);
            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.logErrorWithError("PlayerHelper", "copy file from uri failed, occur exception", e);
            }

            AppLogger.logError("PlayerHelper", "copyFileFromUri, path=" + filePath);
        }

        String videoSource;
        if (filePath != null) {
            videoSource = "FileVideoSource";
        } else if (AppUtils.isGooglePhotosUri(uri)) {
            videoSource = "GooglePhotosOnlineVideo";
        } else if (AppUtils.isSnapchatUri(uri)) {
            videoSource = "SnapchatSource";
        } else {
            videoSource = "OtherVideoSource";
        }

        AnalyticsTracker.sendEvent(context, "initFileInfo", videoSource, "Start");
        Preferences.setVideoSource(context, videoSource);
        if (filePath != null) {
            GaTracker.logSource(FileExtensionUtils.getExtension(filePath), "");
        } else {
            GaTracker.logSource("Unknown", uri.toString());
        }

        if (filePath == null || !FileUtils.fileExists(filePath)) {
            throw new CodedException(4096);
        }
        return filePath;
    }

    /**
     * VideoEditor.getVideoInfo must return 1; any other result becomes the exception code. Info
     * that is invalid, has a non-positive size or lasts under half a second fails with 4353; for
     * example, 0.4 s gives 400 ms, which is below 500.
     */
    private VideoFileInfo createVideoInfo(String filePath) {
        VideoFileInfo videoInfo = new VideoFileInfo();
        videoInfo.setPath(filePath);
        int result = VideoEditor.getVideoInfo(context, filePath, videoInfo);
        if (result != 1) {
            AppLogger.logError("PlayerHelper", "onCreateVideoInfo failed: get video info failed");
            throw new CodedException(result, "GetVideoInfo Failed");
        }

        if (!videoInfo.isValid() || videoInfo.getWidth() <= 0
                || videoInfo.getHeight() <= 0
                || videoInfo.getDurationSeconds() * 1000.0 < 500.0) {
            AppLogger.logError("PlayerHelper", "onCreateVideoInfo failed: Wrong video file");
            throw new CodedException(4353, "Wrong video file");
        }

        AnalyticsTracker.sendEvent(context,
                "initVideoInfo", Preferences.getVideoSource(context), "Success");
        GaTracker.logDuration(AppUtils.getDurationLabel((int) videoInfo.getDurationSeconds()));
        return videoInfo;
    }

    /**
     * A media type of 0, or mode 1, selects the fallback reader. The elapsed milliseconds are
     * stored on the result.
     */
    private VideoFileInfo loadVideoInfo(String filePath) {
        long timeMillis = System.currentTimeMillis();
        VideoFileInfo videoFileInfo;
        int mediaType = AppUtils.getMediaType(context, AppUtils.fileToUri(filePath));
        if (mediaType != 0 && mode != 1) {
            videoFileInfo = createVideoInfo(filePath);
        } else {
            videoFileInfo = createFallbackInfo(filePath);
        }
        if (videoFileInfo != null) {
            videoFileInfo.setLoadTimeMillis(System.currentTimeMillis() - timeMillis);
        }
        return videoFileInfo;
    }

    /**
     * Builds the info without decoding: a fixed 4.0 aspect ratio and 4 s duration, with rotation
     * and pixel size read from the file. Any exception becomes code 12288.
     */
    private VideoFileInfo createFallbackInfo(String filePath) {
        try {
            VideoFileInfo videoInfo = new VideoFileInfo();
            videoInfo.setPath(filePath);
            videoInfo.setFallback(true);
            videoInfo.setAspectRatio(4.0);
            videoInfo.setDurationSeconds(4.0);
            videoInfo.setSupported(true);
            videoInfo.setRotation(BitmapUtils.getRotationFromFile(videoInfo.getPath()));

            ImageSize imageSize = BitmapUtils.getImageSize(context, videoInfo.getPath());
            videoInfo.setWidth(imageSize.getWidth());
            videoInfo.setHeight(imageSize.getHeight());
            return videoInfo;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CodedException(12288,
                    ErrorMessages.describeError(12288));
        }
    }

    /**
     * The aspect ratio is width over height in float, so 1920 by 1080 gives about 1.778. With
     * minDurationUs at 1,000,000, a duration of 999,999 divides to less than 1 and is rejected
     * with 4110 after a non-fatal report. Otherwise onClipCreated sees the clip before it is
     * returned to the chain.
     */
    private MediaClip createMediaClip(VideoFileInfo videoFileInfo) {
        MediaClip clip = new MediaClip();
        clip.setAspectRatio((double) ((float) videoFileInfo.getWidth() / videoFileInfo.getHeight()));
        clip.setFileInfo(videoFileInfo);
        clip.setRatioType(7);
        clip.setEffectIndex(-1);
        clip.initDuration();

        if (clip.getDuration() / minDurationUs < 1) {
            AppLogger.logError("PlayerHelper", "createMediaClip, Video is too short, duration=" + clip.getDuration());
            FirebaseCrashlytics.getInstance().recordException(new VideoTooShortException("Video is too short"));
            throw new CodedException(4110, "Video is too short");
        } else {
            listener.onClipCreated(clip);
            String extension = FileExtensionUtils.getExtension(videoFileInfo.getPath());
            AppLogger.logError("PlayerHelper", "视频相关信息：\n文件扩展名：" + extension + ", \n" + videoFileInfo);

            GaTracker.logFormat(videoFileInfo.getCodec());
            if (videoFileInfo.getPlaybackSource() != null) {
                GaTracker.logCover(videoFileInfo.getPlaybackSource());
            }
        }
        return clip;
    }

    /**
     * A CodedException passes its own code to onError after analytics and a crash report, and code
     * 4353 adds an extra log. Any other throwable, such as the IllegalArgumentException for a null
     * Uri, is reported as 4101.
     */
    private void onInitError(Throwable throwable) {
        AppLogger.logError("PlayerHelper", "初始化视频失败！");
        AppLogger.logError("PlayerHelper", "consumerThrowable: throwable exception:" + throwable);
        if (throwable instanceof CodedException) {
            CodedException e = (CodedException) throwable;
            GaTracker.logError(VideoPlayerUtils.getErrorMessage(e.getCode()));
            AnalyticsTracker.sendScreenView(context,
                    "initFileInfo", Preferences.getVideoSource(context),
                    VideoPlayerUtils.getErrorMessage(e.getCode()));
            if (e.getCode() == 4353) {
                AppLogger.logError("PlayerHelper", "初始化视频失败：获取视频相关信息失败");
            }
            CrashReporter.sendCrashReport(context, new Exception("Fake Exception:Failed to init:" + e.getCode()), false, null, false);
            listener.onError(e.getCode());
        } else {
            AnalyticsTracker.sendScreenView(context,
                    "initFileInfo", Preferences.getVideoSource(context), "ERROR_LOAD_VIDEO_OTHER_EXCEPTION");
            listener.onError(4101);
        }
    }

    public interface Listener {
        void onLoadStart();

        /**
         * Returning false empties the chain, so neither onClipInitialized nor onError follows.
         */
        boolean checkVideoInfo(VideoFileInfo videoFileInfo);

        void onClipCreated(MediaClip mediaClip);

        void onError(int code);

        void onClipInitialized(MediaClip clip);
    }
}
