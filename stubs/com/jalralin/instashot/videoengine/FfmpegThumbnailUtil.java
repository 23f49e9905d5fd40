package com.jalralin.instashot.videoengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

/**
 * Stand-in for the native FFmpeg thumbnailer. setDataSource reads the file's frame size and
 * duration (MediaProbe); getFrameAtTime gives a frame-sized bitmap (scaled to fit the size asked
 * for) for the time asked: the platform's MediaMetadataRetriever frame when it has one, the image
 * itself for an image file, otherwise a black frame of that size.
 */
public class FfmpegThumbnailUtil {
    private String path;
    private MediaProbe probe;
    private int maxWidth;
    private int maxHeight;

    /**
     * Returns 0, or -1 when the file cannot be read. The last flag asks the native side for
     * hardware decoding, which the stand-in has no use for.
     */
    public int setDataSource(String path, int maxWidth, int maxHeight, boolean hardware) {
        this.probe = MediaProbe.probe(path);
        if (probe == null || !probe.hasVideo) {
            this.path = null;
            return -1;
        }
        this.path = path;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        return 0;
    }

    /**
     * The frame at timeUs (clamped to the duration). The bitmap is null when no file is open. The
     * flag asks for the nearest key frame, which the stand-in does not need.
     */
    public FfmpegThumbnailInfo getFrameAtTime(long timeUs, boolean keyFrame) {
        if (path == null) {
            return new FfmpegThumbnailInfo(null, timeUs);
        }
        long time = Math.max(0, probe.durationUs > 0 ? Math.min(timeUs, probe.durationUs) : timeUs);
        int[] size = frameSize();
        Bitmap frame = probe.image ? BitmapFactory.decodeFile(path) : retrieveFrame(time);
        Bitmap result;
        if (frame != null && frame.getWidth() > 0 && frame.getHeight() > 0) {
            result = frame.getWidth() == size[0] && frame.getHeight() == size[1] ? frame
                    : Bitmap.createScaledBitmap(frame, size[0], size[1], true);
        } else {
            result = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            result.eraseColor(0xFF000000);
        }
        return new FfmpegThumbnailInfo(result, time);
    }

    public void release() {
        path = null;
        probe = null;
    }

    private Bitmap retrieveFrame(long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The displayed frame size, scaled down to fit maxWidth x maxHeight (when given), at least 1.
     */
    private int[] frameSize() {
        int w = probe.rotation % 180 == 0 ? probe.width : probe.height;
        int h = probe.rotation % 180 == 0 ? probe.height : probe.width;
        if (w <= 0 || h <= 0) {
            w = maxWidth > 0 ? maxWidth : 1;
            h = maxHeight > 0 ? maxHeight : 1;
        }
        float scale = 1.0F;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1.0F, Math.min((float) maxWidth / w, (float) maxHeight / h));
        }
        return new int[]{Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale))};
    }
}
