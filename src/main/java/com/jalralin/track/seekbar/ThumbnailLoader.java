/*
 * Loads one timeline thumbnail for a cell and hands it to a view and a callback. load decodes the
 * bitmap, either from the image file at the requested size or through
 * CellItemHelper.getFrameAtTime for video, and is meant to run before applyToView. applyToView
 * picks the best available bitmap, scales it to the destination size and sets it on the ImageView.
 * Both steps first compare the view's current CellItemInfo tag (or the constructor's item when no
 * such tag exists) with this loader's timestamp and path, so work for a view that has since been
 * rebound to another cell is dropped.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.FfmpegThumbnailInfo;

public class ThumbnailLoader {
    private Context context;
    private MediaClip clip;
    private CellItemInfo item;
    private long timestamp;
    private Bitmap bitmap;
    private CellCache.LoadCallback callback;

    private float timeScale;
    private int width;
    private int height;

    private int destWidth;
    private int destHeight;
    private ImageView imageView;
    private String filePath;
    private boolean isImage;
    private FfmpegThumbnailInfo thumbnailInfo;

    ThumbnailLoader(Context context,
                           CellItemInfo item,
                           MediaClip clip,
                           String filePath,
                           int width,
                           int height,
                           int destWidth,
                           int destHeight,
                           long beginRealTimestamp,
                           int index,
                           float timeScale,
                           ImageView imageView,
                           long frameInterval,
                           boolean isImage,
                           CellCache.LoadCallback callback) {
        this.context = context;
        this.filePath = filePath;
        this.clip = clip;
        this.destWidth = destWidth;
        this.destHeight = destHeight;
        // beginRealTimestamp becomes the value that must equal the target cell's endTime in load
        // and applyToView.
        this.timestamp = beginRealTimestamp;
        this.timeScale = timeScale;
        this.imageView = imageView;
        this.isImage = isImage;
        this.width = width;
        this.height = height;
        this.item = item;
        this.callback = callback;
    }

    public void load(CellItemHelper cellHelper) {
        CellItemInfo thumbnailItem;
        if (imageView != null && imageView.getTag() != null && imageView.getTag() instanceof CellItemInfo) {
            thumbnailItem = ((CellItemInfo) imageView.getTag());
        } else {
            thumbnailItem = item;
        }
        // Stale request: the view now shows a cell with another endTime or path, so nothing is
        // decoded.
        if (thumbnailItem.endTime != timestamp || !TextUtils.equals(thumbnailItem.path, filePath)) {
            return;
        }
        try {
            if (isImage) {
                this.bitmap = BitmapUtils.decodeBitmap(context, width, height, filePath, true);
                // Make the bitmap dimensions even
                if (bitmap != null && (bitmap.getConfig() == null || (bitmap.getWidth() % 2 != 0) || (bitmap.getHeight() % 2 != 0))) {
                    // Odd sides grow by one pixel, e.g. 101x64 becomes 102x64; a bitmap with no
                    // config is also redrawn as ARGB_8888 even when its sides are even. The
                    // original is recycled only when resizing returned a bitmap.
                    Bitmap resized = BitmapUtils.resizeBitmap(bitmap, bitmap.getWidth() + bitmap.getWidth() % 2, bitmap.getHeight() + bitmap.getHeight() % 2, Bitmap.Config.ARGB_8888);
                    if (resized != null) {
                        bitmap.recycle();
                        bitmap = resized;
                    }
                }
                // The image bitmap is wrapped with the requested timestamp so applyToView reads it
                // the same way as a video frame.
                thumbnailInfo = new FfmpegThumbnailInfo(bitmap, timestamp);
            } else {
                thumbnailInfo = cellHelper.getFrameAtTime(filePath, timestamp,
                        timeScale, width, height, true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public MediaClip getClip() {
        return clip;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getRealTimeStamp() {
        if (thumbnailInfo == null) {
            return -1;
        }
        return thumbnailInfo.realTimeStamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isImage() {
        return isImage;
    }

    /**
     * Runs after load; it repeats the staleness check and also rejects cells without a path.
     */
    void applyToView() {
        CellItemInfo thumbnailItem;
        if (imageView != null && imageView.getTag() != null && imageView.getTag() instanceof CellItemInfo) {
            thumbnailItem = ((CellItemInfo) imageView.getTag());
        } else {
            thumbnailItem = item;
        }
        if (thumbnailItem.hasNoPath()
                || thumbnailItem.endTime != timestamp
                || !TextUtils.equals(thumbnailItem.path, filePath)) {
            return;
        }
        Bitmap result = null;
        if (thumbnailInfo != null) {
            result = thumbnailInfo.bitmap;
            // A frame result without pixels falls back to the frame cache of ExtractMpegFrames,
            // looked up at the frame's actual timestamp within the clip's start and end.
            if (result == null) {
                result = ExtractMpegFrames.getInstance().getCachedFrameAt(clip,
                        thumbnailInfo.realTimeStamp, clip.getStartTime(), clip.getEndTime());
            }
        } else if (bitmap != null) {
            result = bitmap;
        }
        if (BitmapUtils.isValid(result)) {
            result = CellItemHelper.scaleBitmap(result, destWidth, destHeight, 0);
            if (BitmapUtils.isValid(result)) {
                if (imageView != null) {
                    imageView.setImageBitmap(result);
                }
            }
        }
        // The callback fires even when no valid bitmap was found, passing null or the unusable
        // result, and with the cell taken from the view tag when there is one.
        if (callback != null) {
            callback.onBitmapReady(clip, thumbnailItem, result);
        }
    }

    /**
     * Prefers the bitmap field, which load fills for images, over the frame result's bitmap.
     */
    public Bitmap getBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        if (thumbnailInfo != null) {
            return thumbnailInfo.bitmap;
        }
        return null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
