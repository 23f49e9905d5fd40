/*
 * Provides one shared loader for media clip thumbnails, built on ImageWorker and set up with
 * memory and disk cache parameters. The overrides here supply the two clip-specific steps. keyFor
 * makes a key from the clip's path URI plus its timestamp, so each frame time gets its own entry.
 * decodeBitmap decodes image clips directly and takes video frames through FfmpegThumbnailUtil.
 * loadThumbnail starts a load with a listener that only logs each stage and asks for RGB_565.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.cache.ImageWorker;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;

public class VideoThumbnailCache2 extends ImageWorker {
    /**
     * Set on the first getInstance call. After that, the Context passed to getInstance is ignored.
     */
    private static VideoThumbnailCache2 instance;

    private VideoThumbnailCache2(Context context) {

        super(context);
        ImageCache.CacheParams cacheParams;
        // When AppUtils.isVersionNameValid returns false, the disk cache goes in an explicit
        // subdirectory from AppUtils.getDiskCacheSubDir. Otherwise CacheParams is built from the
        // context and the directory name.
        if (!AppUtils.isVersionNameValid(context)) {
            String subPath = AppUtils.getDiskCacheSubDir(context, ".videoThumbnailDiskCache");
            cacheParams = new ImageCache.CacheParams(subPath);
        } else {
            cacheParams = new ImageCache.CacheParams(context, ".videoThumbnailDiskCache");
        }

        cacheParams.diskCacheEnabled = true;
        // Both settings are made before init so that init receives the finished parameters.
        cacheParams.setMemCacheSizePercent(0.25f);

        init(context, cacheParams);
    }

    public static VideoThumbnailCache2 getInstance(Context context) {
        if (instance == null) {
            instance = new VideoThumbnailCache2(context);
        }
        return instance;
    }

    @Override
    protected Bitmap decodeBitmap(Object data, int reqWidth, int reqHeight, ImageWorkerListener imageWorkerListener) {
        // Any data that isn't a MediaClip yields no bitmap.
        if (!(data instanceof MediaClip)) {
            return null;
        }
        MediaClip mediaClip = (MediaClip) data;

        // Only frame extraction uses the URI form; image decoding takes the raw path.
        String thumbnail = PathUtils.getUriFromPath(mediaClip.getPath()).toString();

        long currentTimestamp = mediaClip.getTimestamp();

        Bitmap bitmap = null;
        if (mediaClip.isImage()) {
            // Uses RGB_565 when there is no listener or the listener gives no config.
            Bitmap.Config config = imageWorkerListener == null || imageWorkerListener.getBitmapConfig() == null ? Bitmap.Config.RGB_565 : imageWorkerListener.getBitmapConfig();
            bitmap = BitmapUtils.decodeBitmap(appContext, reqWidth, reqHeight, mediaClip.getPath(), config);
        } else {
            // Video is sampled at the clip's own timestamp, which is the same value that goes into
            // the cache key.
            bitmap = extractFrame(thumbnail, currentTimestamp, reqWidth, reqHeight);
        }

        return bitmap;
    }


    /**
     * Returns null when setDataSource reports a negative result. It also returns null when
     * getFrameAtTime throws or returns nothing, since reading .bitmap then throws and is caught.
     * Every path after setDataSource calls release.
     */
    private Bitmap extractFrame(String path, long time, int dstWidth, int dstHeight) {
        FfmpegThumbnailUtil ffmpegUtil = new FfmpegThumbnailUtil();


        if (ffmpegUtil.setDataSource(path, dstWidth, dstHeight, true) < 0) {
            ffmpegUtil.release();
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = ffmpegUtil.getFrameAtTime(time, false).bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ffmpegUtil.release();
        }

        return bitmap;
    }


    @Override
    protected String keyFor(Object data) {
        // A clip with a path at timestamp 5000 is keyed as its URI followed by /5000. Null data,
        // other types and clips without a path use the base class key.
        if (data != null && data instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) data;
            if (mediaClip.getPath() != null) {
                return buildCacheKey(mediaClip);
            }
        }

        return super.keyFor(data);
    }

    private String buildCacheKey(MediaClip data) {
        return PathUtils.getUriFromPath(data.getPath()) + "/" + data.getTimestamp();
    }


    /**
     * Uses the shared instance. The method returns nothing, and its listener only logs, so the
     * caller learns nothing about the outcome.
     */
    public static void loadThumbnail(Context context, Object data, int requestedWidth, int requestedHeight) {
        VideoThumbnailCache2 cache = VideoThumbnailCache2.getInstance(context);
        cache.loadImage(data, requestedWidth, requestedHeight, new ImageWorker.ImageWorkerListener() {

                    @Override
                    public void onLoadStart(Object data) {
                        AppLogger.logError("ExtractVideoThumbnailWorker", "onExtractThumbnailStart-data=" + data);
                    }

                    @Override
                    public void onLoadComplete() {
                        AppLogger.logError("ExtractVideoThumbnailWorker", "onExtractThumbnailFinished");
                    }

                    @Override
                    public Bitmap.Config getBitmapConfig() {
                        return Bitmap.Config.RGB_565;
                    }

                    @Override
                    public void onLoadSuccess(Object data, BitmapDrawable d) {
                        AppLogger.logError("ExtractVideoThumbnailWorker", "onExtractThumbnailSuccess-data=" + data);

                    }

                    @Override
                    public void onLoadError(Throwable error) {
                        AppLogger.logErrorWithError("ExtractVideoThumbnailWorker", "onExtractThumbnailFailed", error);

                    }

                }
        );
    }

}
