/*
 * Keeps the timeline geometry as static state. A static block sets the thumbnail cell size and the
 * zoom in pixels per second from dp values, and static methods convert between microseconds,
 * pixels and thumbnail counts with them. Each instance owns a CellCache that receives the
 * instance, and extractThumbnail screens out null, pathless and placeholder clips before passing a
 * request to that cache. getFrameAtTime and getThumbnailUtil share one FfmpegThumbnailUtil per
 * path from a one-entry static cache, and all use of it is serialized on the class lock. Other
 * helpers scale bitmaps to cover a cell and turn a time into a scroll position.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.FfmpegThumbnailInfo;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.utils.TrackUtils;
import com.jalralin.utils.AppUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class CellItemHelper {

    /**
     * Current zoom level; every time-to-pixel conversion reads it, applyZoom multiplies it and
     * resetPixelsPerSecond restores it.
     */
    private static float pixelsPerSecond;
    private static float defaultPixelsPerSecond;
    private static float minPixelsPerSecond;
    private static float maxPixelsPerSecond;
    /**
     * Duration covered by one thumbnail width according to TimelineLayout; set once at class load
     * and again only by resetFrameDuration, never by applyZoom.
     */
    private static long frameDuration;
    private static int thumbnailWidth;
    private static int thumbnailHeight;
    private static int separatorWidth;
    private static int cellHeight;

    private Context appContext = InstashotApplication.getAppContext();
    private static int maxCellWidth;
    private static int minScrollDistance;
    private static int screenWidth;

    /**
     * Capacity 1 keeps at most one open decoder: opening another path evicts the previous one.
     * entryRemoved releases the old value on eviction, replacement and evictAll alike.
     */
    private static LruCache<String, FfmpegThumbnailUtil> thumbnailCache = new LruCache<String, FfmpegThumbnailUtil>(1) {
        @Override
        protected void entryRemoved(boolean evicted, String key, FfmpegThumbnailUtil oldValue, FfmpegThumbnailUtil newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);

            if (oldValue != null) {
                oldValue.release();
            }
            AppLogger.logError("CellItemHelper", "entryRemoved " + key);
        }
    };

    private CellCache.LoadCallback callback;
    /**
     * The cache receives this helper, which it passes to each ThumbnailLoader's load.
     */
    private CellCache cellCache = new CellCache(appContext, this);
    /**
     * Decoded and scaled to the thumbnail size once per instance, and shown for placeholder clips.
     */
    private Bitmap placeholderBitmap = Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon_thumbnail_transparent),
            CellItemHelper.getThumbnailWidth(), CellItemHelper.getThumbnailHeight(), false);

    static {
        // Runs once at class load and needs the application context to exist by then; each dp
        // value becomes pixels for this device.
        Context context = InstashotApplication.getAppContext();
        screenWidth = AppUtils.getScreenShortSide(context);
        thumbnailWidth = AppUtils.dpToPxInt(context, 64);
        thumbnailHeight = AppUtils.dpToPxInt(context, 44);
        // Current and default zoom start equal, so getScaleRatio starts at 1.0.
        defaultPixelsPerSecond = pixelsPerSecond = AppUtils.dpToPxInt(context, 20);
        minPixelsPerSecond = AppUtils.dpToPx(context, 4);
        maxPixelsPerSecond = AppUtils.dpToPx(context, 600);
        separatorWidth = AppUtils.dpToPxInt(context, 3);
        separatorWidth = AppUtils.dpToPxInt(context, 1);
        cellHeight = AppUtils.dpToPxInt(context, 44);
        maxCellWidth = AppUtils.dpToPxInt(context, 360);
        minScrollDistance = AppUtils.dpToPxInt(context, 5);
        frameDuration = TimelineLayout.pixelsToDuration(thumbnailWidth);
    }

    /**
     * For example 2,500,000 µs at 60 px/s is 2.5 s × 60 = 150 px.
     */
    public static float microsToPixels(long micros) {
        return ((micros / 1000f) / 1000f) * pixelsPerSecond;
    }

    /**
     * 150 px against a 150 px thumbnail gives 1.0 thumbnails; fractions mean part of a cell.
     */
    public static float microsToThumbCount(long micros) {
        return microsToPixels(micros) / thumbnailWidth;
    }

    /**
     * Divides the duration by its thumbnail count, so the result is microseconds per thumbnail
     * width. 2,000,000 µs at 60 px/s with 120 px thumbnails is 1 thumbnail, giving 2,000,000. An
     * input of 0 gives 0/0, which is NaN.
     */
    public static float microsPerPixel(long selectedStartTime) {
        return selectedStartTime / frameCountFor(selectedStartTime);
    }

    public static float frameCountFor(long micros) {
        return ((micros / 1000f) / 1000f) * pixelsPerSecond / thumbnailWidth;
    }

    /**
     * Positions are in thumbnail units: from 1.5 to 3.0 with 120 px thumbnails is 180 px.
     */
    public static float pixelDistance(float from, float to) {
        return (to - from) * thumbnailWidth;
    }

    public static int getCellHeight() {
        return cellHeight;
    }

    public static int getSeparatorWidth() {
        return separatorWidth;
    }

    public static float getDefaultPixelsPerSecond() {
        // Converts the dp value again on each call instead of returning the field, and rounds it
        // to whole pixels.
        Context context = InstashotApplication.getAppContext();
        return AppUtils.dpToPxInt(context, 20);
    }

    public static float getMinPixelsPerSecond() {
        return minPixelsPerSecond;
    }

    public static float getMaxPixelsPerSecond() {
        return maxPixelsPerSecond;
    }

    public static float getPixelsPerSecond() {
        return pixelsPerSecond;
    }

    public static int halfScreenWidth(Context context) {
        // Fetches the screen size again if it was not known when the class loaded; the result is
        // half the short side, so 1081 gives 540.
        if (screenWidth <= 0) {
            screenWidth = AppUtils.getScreenShortSide(context);
        }
        return screenWidth / 2;
    }

    public static int getHalfScreenWidth(Context context) {
        if (screenWidth <= 0) {
            screenWidth = AppUtils.getScreenShortSide(context);
        }
        return screenWidth / 2;
    }

    public static double getScaleRatio() {
        // For example 120 px/s against a default of 60 gives 2.0.
        return pixelsPerSecond * 1.0 / defaultPixelsPerSecond;
    }

    /**
     * The scroll distance a drag must gather before a seek may refresh the frame.
     */
    public static int getMinScrollDistance() {
        return minScrollDistance;
    }

    /**
     * How far past either screen edge a clip may start and still have its icons drawn: one cell.
     */
    public static int getOffscreenMargin() {
        return thumbnailWidth;
    }

    public static int getMaxCellWidth() {
        return maxCellWidth;
    }

    public static long getFrameDuration() {
        return frameDuration;
    }

    public static void resetPixelsPerSecond() {
        // Only the zoom is reset; frameDuration keeps its value until resetFrameDuration is
        // called.
        pixelsPerSecond = getDefaultPixelsPerSecond();
    }

    public static void resetFrameDuration() {
        frameDuration = TimelineLayout.pixelsToDuration(thumbnailWidth);
    }

    public static int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public static int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setCallback(CellCache.LoadCallback callback) {
        this.callback = callback;
    }

    public CellCache getCellCache() {
        return cellCache;
    }

    public static float gapWidth(float startPos, float endPos) {
        // Positions are in thumbnail units. When start − end is below 1, including any start
        // before end, the gap is |diff| cells: 2.3 to 2.0 gives 0.3 × width. Otherwise the gap
        // runs to the next whole cell: an end of 4.25 gives 0.75 × width, and a whole end gives a
        // full width.
        float diff = startPos - endPos;
        if (diff < 1.0f) {
            return thumbnailWidth * Math.abs(diff);
        }

        if (Math.ceil(endPos) == endPos) {
            return thumbnailWidth;
        }

        return (float) (thumbnailWidth * (Math.ceil(endPos) - endPos));
    }

    // Scales pixels per second, clamped between the min and max values
    public static void applyZoom(float scaleRatio) {
        // Multiplicative, so pinch steps compound: ratio 2 at 60 px/s gives 120, then the result
        // is clamped to the bounds.
        pixelsPerSecond = scaleRatio * pixelsPerSecond;
        pixelsPerSecond = Math.min(maxPixelsPerSecond, Math.max(pixelsPerSecond, minPixelsPerSecond));
    }

    /**
     * thumbnailCache is static, so the evict here releases the decoder shared by every instance,
     * not only this one's.
     */
    public void release() {
        if (cellCache != null) {
            cellCache.release();
        }

        evictAllAsync(thumbnailCache);

        AppLogger.logError("CellItemHelper", "release resource");
    }

    private void evictAllAsync(LruCache<String, FfmpegThumbnailUtil> evictCache) {
        final LruCache<String, FfmpegThumbnailUtil> cache = evictCache;
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Holding the class lock keeps a decoder from being released while getFrameAtTime
                // is reading from it.
                synchronized (CellItemHelper.class) {
                    cache.evictAll();
                }
                return true;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        AppLogger.logError("CellItemHelper", "releaseIjkThumbnailGrab finished");
                    }
                });
    }


    /**
     * The whole method runs under the class lock, so decoding is serialized across instances. It
     * returns null for an empty path, a NaN ratio or a decoder that fails to open; the ratio is
     * not used past that check. When the decoder yields no bitmap, TrackUtils.extractFrame is
     * tried on the same path and time.
     */
    public FfmpegThumbnailInfo getFrameAtTime(String path, long timestamp, float ratio, int maxWidth, int maxHeight, boolean add) {
        synchronized (CellItemHelper.class) {
            if (TextUtils.isEmpty(path) || Float.isNaN(ratio)) {
                AppLogger.logError("CellItemHelper", "getFrameAtTime failed: path == null or ratio is nan");
                return null;
            }

            FfmpegThumbnailUtil ffmpegThumbnailUtil = getThumbnailUtil(path, maxWidth, maxHeight);
            if (ffmpegThumbnailUtil == null) {
                AppLogger.logError("CellItemHelper", "getFrameAtTime failed: ffmpegThumbnailUtil == null");
                return null;
            }

            FfmpegThumbnailInfo thumbnailInfo = ffmpegThumbnailUtil.getFrameAtTime(timestamp, add);
            if (thumbnailInfo.bitmap == null) {
                thumbnailInfo.bitmap = TrackUtils.extractFrame(path, timestamp);
            }
            return thumbnailInfo;
        }
    }

    /**
     * The view is tagged with the info before any early return. A null clip or pathless info gives
     * a dark fill and onError. A CellClipView gets getBounds as its clip rect, which is null when
     * there is no trim. A placeholder clip gets the placeholder bitmap and onBitmapReady. Any
     * other clip goes to cellCache.load.
     */
    public void extractThumbnail(Context context, CellItemInfo imageInfo, MediaClip mediaClip, ImageView imageView) {
        if (imageInfo == null) {
            AppLogger.logError("CellItemHelper", "extractThumbnail failed: info == null || imageView == null");
            return;
        }

        if (imageView != null) {
            imageView.setTag(imageInfo);
        }

        if (mediaClip == null || imageInfo.hasNoPath()) {
            if (imageView != null) {
                imageView.setImageDrawable(new ColorDrawable(0xFF181818));
            }

            if (callback != null) {
                callback.onError(mediaClip, imageInfo, "mediaClip == null || info.unavailable()");
            }
            return;
        }

        if (imageView instanceof CellClipView) {
            CellClipView clipView = (CellClipView) imageView;
            clipView.setClipRect(imageInfo.getBounds());
        }

        if (mediaClip.isPlaceholder()) {
            if (imageView != null) {
                imageView.setImageBitmap(placeholderBitmap);
            }

            if (callback != null) {
                callback.onBitmapReady(mediaClip, imageInfo, placeholderBitmap);
            }
            return;
        }

        // selected becomes isKey, which picks the cached-thumbnail lookup in
        // CellCache.getThumbnail.
        boolean add = imageInfo.selected;
        int width = mediaClip.getWidth();
        int height = mediaClip.getHeight();
        // The clip size reduced by ExtractMpegFrames' sample size becomes the loader's sample
        // width and height.
        int sampleSize = ExtractMpegFrames.getInstance().calcSampleSize(width, height);
        ImageSize scaledSize = ExtractMpegFrames.getInstance().calcScaledSize(width, height, sampleSize);
        // endTime serves as both the real and the lookup timestamp, and layer and posX fill the
        // priority and order arguments.
        cellCache.load(context,
                imageInfo,
                mediaClip,
                imageInfo.path,
                scaledSize.getWidth(),
                scaledSize.getHeight(),
                imageInfo.endTime,
                imageInfo.endTime,
                imageInfo.layer,
                imageInfo.posX,
                add,
                imageView,
                callback);
    }


    // Enlarges to the expected ratio; the shorter side is at least 60px
    public static ImageSize calcThumbnailSize(int width, int height, float expectRatio) {
        float accurateWidth;
        float accurateHeight;
        // Widens whichever side is short for the ratio. 100×200 at ratio 1.0 has a real ratio of
        // 0.5, so the height stays and the width becomes 200. 40×30 at 16/9 becomes about 53.3×30,
        // then is scaled ×2 to about 106.7×60 before rounding.
        float realRatio = width * 1.0f / height;
        if (realRatio > expectRatio) {
            accurateWidth = width;
            accurateHeight = accurateWidth / expectRatio;
        } else {
            accurateHeight = height;
            accurateWidth = accurateHeight * expectRatio;
        }

        float minSize = 60;
        float minP = Math.min(accurateWidth, accurateHeight);
        if (minP < minSize) {
            float scale = minSize / minP;
            accurateWidth = accurateWidth * scale;
            accurateHeight = accurateHeight * scale;
        }

        accurateWidth = AppUtils.roundUpToEven(accurateWidth);
        accurateHeight = AppUtils.roundUpToEven(accurateHeight);
        return new ImageSize((int) accurateWidth, (int) accurateHeight);
    }

    /**
     * Scale bitmap to cover.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float viewWidth, float viewHeight, int rotation) {
        // The bitmap is centred on the output, rotated about the centre, then scaled by the larger
        // factor so it covers the output and the overflow is cropped. 320×180 into 120×80 uses
        // max(0.375, 0.444), which draws about 142×80 with roughly 11 px cut from each side. Any
        // throwable, such as a zero target size, yields null.
        Bitmap.Config config;
        int width = (int) viewWidth;
        int height = (int) viewHeight;
        try {
            config = getBitmapConfig(bitmap);
            Bitmap output = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(output);

            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postTranslate(canvas.getWidth() / 2f - bitmapWidth / 2f,
                    canvas.getHeight() / 2f - bitmapHeight / 2f);

            // For 90° or 270° the scale factors are computed against the rotated width and height.
            if (rotation % 180 != 0) {
                bitmapWidth = bitmap.getHeight();
                bitmapHeight = bitmap.getWidth();
            }

            // Rotate around the canvas center
            matrix.postRotate(rotation, canvas.getWidth() / 2f, canvas.getHeight() / 2f);

            float widthScaleFactor = viewWidth / bitmapWidth;
            float heightScaleFactor = viewHeight / bitmapHeight;
            float maxScaleFactor = widthScaleFactor > heightScaleFactor ? widthScaleFactor : heightScaleFactor;
            matrix.postScale(maxScaleFactor,
                    maxScaleFactor,
                    canvas.getWidth() / 2f,
                    canvas.getHeight() / 2f);
            canvas.drawBitmap(bitmap, matrix, null);
            return output;
        } catch (Throwable throwable) {
            AppLogger.logError("CellItemHelper", throwable.getMessage());
        }
        return null;
    }

    private static Bitmap.Config getBitmapConfig(Bitmap bitmap) {
        // A bitmap that reports no config is copied into RGB_565.
        if (bitmap.getConfig() == null) {
            return Bitmap.Config.RGB_565;
        }
        return bitmap.getConfig();
    }

    /**
     * The class lock is reentrant, so getFrameAtTime can call in while holding it. A cached
     * decoder is reused only for the same path and keeps the size it was opened with. A new one
     * that reports a negative setDataSource result is released and null is returned. Putting a new
     * one evicts and releases the previous decoder.
     */
    private FfmpegThumbnailUtil getThumbnailUtil(String path, int maxWidth, int maxHeight) {
        synchronized (CellItemHelper.class) {
            if (TextUtils.isEmpty(path)) {
                AppLogger.logError("CellItemHelper", "getThumbnailUtil failed: path == null");
                return null;
            }

            FfmpegThumbnailUtil thumbnailUtil = thumbnailCache.get(path);
            if (thumbnailUtil == null) {
                thumbnailUtil = new FfmpegThumbnailUtil();
                boolean add = true;
                if (thumbnailUtil.setDataSource(path, maxWidth, maxHeight, add) < 0) {
                    thumbnailUtil.release();
                    AppLogger.logError("CellItemHelper", "getThumbnailUtil failed: setDataSource failed");
                    return null;
                }

                thumbnailCache.put(path, thumbnailUtil);
            }
            return thumbnailUtil;
        }
    }

    /**
     * Returns the target item index, the pixel offset into that item, and the absolute offset from
     * the first item, for a time in clip lastMediaIndex. Invalid input, a missing range or any
     * throwable gives null.
     */
    int[] calcScrollTarget(SeekBarLayout seekBarLayout, List<MediaClip> mediaClipList, int lastMediaIndex, long DEST_TIME) {
        if (seekBarLayout == null || seekBarLayout.items == null || seekBarLayout.indexRanges == null || lastMediaIndex < 0 || lastMediaIndex >= mediaClipList.size()) {
            AppLogger.logError("CellItemHelper", "calcScrollTargetSeekBarOffset: clipIndex=" + lastMediaIndex + ", clipIndex invalid");
            return null;
        }

        try {
            List<Integer> indexRange = seekBarLayout.indexRanges.get(lastMediaIndex);
            if (indexRange == null || indexRange.size() < 2) {
                return null;
            }

            int targetIndex;
            int accumulate = 0;
            targetIndex = -1;
            int i = 0;
            for (CellItemInfo itemInfo : seekBarLayout.items) {
                // Adds the widths of every item before the clip's first item.
                if (i++ >= indexRange.get(0)) break;
                accumulate += itemInfo.width;
            }

            for (int k = indexRange.get(0); k <= indexRange.get(1); k++) {
                CellItemInfo mediaInfo = seekBarLayout.items.get(k);
                // The scan reads one item past each index, so the range's last item needs a
                // following item; if there is none, the throw is caught and null is returned.
                CellItemInfo nextMediaInfo = seekBarLayout.items.get(k + 1);

                if (mediaInfo == null || nextMediaInfo == null) {
                    continue;
                }

                if (mediaInfo.hasNoPath()) {
                    continue;
                }

                if (DEST_TIME >= getStartTimeUs(mediaInfo) && DEST_TIME < getStartTimeUs(nextMediaInfo)) {
                    targetIndex = k;
                    break;
                }
                // Only non-null items with a path that end before the time add their width.
                accumulate += mediaInfo.width;
            }

            // A time past every item lands on the range's last item, and its width is taken back
            // off the running total.
            if (targetIndex < 0) {
                CellItemInfo lastItem = seekBarLayout.items.get(indexRange.get(1));
                if (lastItem != null) {
                    targetIndex = indexRange.get(1);
                    accumulate -= lastItem.width;
                }
            }

            CellItemInfo cellItem = seekBarLayout.items.get(targetIndex);
            if (cellItem == null) {
                return null;
            }

            // For example a time of 3.5 s in an item starting at 3.0 s at 60 px/s gives 0.5
            // thumbnail-widths' worth of 30 px, truncated to an int.
            long deltaTime = (DEST_TIME - getStartTimeUs(cellItem));
            float deltaPerThumbnail = CellItemHelper.microsToThumbCount(deltaTime);
            int relativeOffset = (int) (deltaPerThumbnail * CellItemHelper.getThumbnailWidth());
            return new int[]{targetIndex, relativeOffset, accumulate + relativeOffset};
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     * Converts to timeline time: a startTime of 4,000,000 at speed 2 gives 2,000,000; null or
     * pathless items count as 0.
     */
    private long getStartTimeUs(CellItemInfo cellItem) {
        if (cellItem == null || cellItem.hasNoPath()) {
            return 0;
        }

        return (long) (cellItem.startTime / cellItem.speed);
    }
}
