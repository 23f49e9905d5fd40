/*
 * Chooses at construction between a Movie and a sequence of bitmaps, and takes the frame size from
 * whichever decodes. getFrame turns the item's time (microseconds, hence the /1000) into
 * milliseconds since its start. For a Movie it draws that time, modulo the duration, into one
 * reused ARGB bitmap. Otherwise it picks frame elapsed/FRAME_DURATION_MS modulo the path count,
 * decodes only when the index changes, and recycles the previous frame. The returned bitmaps
 * belong to this object. The Movie bitmap is overwritten on each call, and release recycles both.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Frames of an AnimationItem for the item's current time. One path naming a GIF plays the GIF
 * (android.graphics.Movie); several paths are a frame sequence shown FRAME_DURATION_MS each. The
 * animation loops from the item's start time. Paths may be absolute, file://, android.resource://
 * or content URIs, or asset paths (such as aniemoji/...).
 */
public class FrameProvider {
    static final int FRAME_DURATION_MS = 100;

    private final Context context;
    private final AnimationItem item;
    private final List<String> paths;
    private Movie movie;
    private Bitmap movieFrame;
    private Canvas movieCanvas;
    private Bitmap frame;
    private int frameIndex = -1;
    private ImageSize frameSize;

    FrameProvider(Context context, AnimationItem item) {
        this.context = context;
        this.item = item;
        // Copies the list so later changes to the item's paths cannot shift frame indices.
        this.paths = item.getPaths() != null ? new ArrayList<>(item.getPaths()) : new ArrayList<String>();
        // Only a single path is tried as a Movie. If it gives no positive size, the bitmap decode
        // below is used instead.
        if (paths.size() == 1) {
            byte[] data = readAll(paths.get(0));
            if (data != null) {
                Movie m = Movie.decodeByteArray(data, 0, data.length);
                if (m != null && m.width() > 0 && m.height() > 0) {
                    movie = m;
                    frameSize = new ImageSize(m.width(), m.height());
                }
            }
        }
        // Runs for several paths, or for a single path that is not usable as a Movie. The first
        // frame gives the size and is kept as index 0, so the first getFrame at time zero decodes
        // nothing.
        if (frameSize == null && !paths.isEmpty()) {
            Bitmap first = decode(paths.get(0));
            if (BitmapUtils.isValid(first)) {
                frameSize = new ImageSize(first.getWidth(), first.getHeight());
                frame = first;
                frameIndex = 0;
            }
        }
    }

    /** Size of a frame, or null when nothing could be decoded. */
    public ImageSize getFrameSize() {
        return frameSize;
    }

    /** The frame for the item's current time, or null. */
    public Bitmap getFrame() {
        // Example: start 2,000,000 µs and current 3,250,000 µs give 1250 ms, and with 5 paths,
        // index = 12 % 5 = 2. Times before the start count as 0.
        long elapsedMs = Math.max(0, item.currentTimestamp - item.getStartTime()) / 1000;
        if (movie != null) {
            int duration = movie.duration();
            // A duration of 0 always draws time 0.
            int time = duration > 0 ? (int) (elapsedMs % duration) : 0;
            if (movieFrame == null) {
                movieFrame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                movieCanvas = new Canvas(movieFrame);
            }
            // Movie.draw paints over what is there, so the last frame is cleared to transparent
            // first.
            movieFrame.eraseColor(0);
            movie.setTime(time);
            movie.draw(movieCanvas, 0, 0);
            return movieFrame;
        }
        if (paths.isEmpty()) {
            return null;
        }
        int index = (int) ((elapsedMs / FRAME_DURATION_MS) % paths.size());
        // A failed decode keeps showing the last good frame. Since frameIndex is unchanged, the
        // next call tries the decode again.
        if (index != frameIndex) {
            Bitmap next = decode(paths.get(index));
            if (BitmapUtils.isValid(next)) {
                BitmapUtils.recycle(frame);
                frame = next;
                frameIndex = index;
            }
        }
        return frame;
    }

    public void release() {
        BitmapUtils.recycle(frame);
        BitmapUtils.recycle(movieFrame);
        // After this, getFrame takes the frame-sequence path for any paths and decodes the frame
        // it needs afresh.
        frame = null;
        movieFrame = null;
        movieCanvas = null;
        movie = null;
        frameIndex = -1;
    }

    private Bitmap decode(String path) {
        byte[] data = readAll(path);
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    /**
     * Reads the whole source into memory. Open or read errors, checked or runtime, are logged and
     * become null, so a bad path makes the constructor and getFrame see "nothing decoded" instead
     * of an exception. A null stream from the content resolver also gives null.
     */
    private byte[] readAll(String path) {
        try (InputStream in = open(path)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            AppLogger.logError("FrameProvider", "open failed: " + path + ", " + e);
            return null;
        }
    }

    private InputStream open(String path) throws IOException {
        if (path.startsWith("/")) {
            return new FileInputStream(new File(path));
        }
        if (path.startsWith("file:///android_asset/")) {
            return context.getAssets().open(path.substring("file:///android_asset/".length()));
        }
        if (path.startsWith("file://")) {
            return new FileInputStream(new File(Uri.parse(path).getPath()));
        }
        if (path.contains("://")) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return context.getAssets().open(path);
    }
}
