package com.jalralin.instashot.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads audio files for the editor off the main thread: load gives the path and duration of a
 * music file for preview and use, and convert turns a voice-over take into a clip source. Results
 * come back on the main thread. Only the latest load of a loader reports its result; an earlier
 * one that finishes later is reported as cancelled. Times are in microseconds.
 */
public class MusicLoader {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Number of the latest load; a result of an older load is dropped. */
    private int loadCount;

    public interface LoadCallback {
        /** info is null when the file could not be read. */
        void onLoaded(VideoClipInfo info, int index);

        /** A newer load of the same loader replaced this one. */
        void onCancel();
    }

    public interface ConvertListener {
        void onStartConvert();

        /** info is null when the take could not be read; errorId then says why. */
        void onFinishConvert(VideoClipInfo info, int errorId);
    }

    /** Error of convert: the take's file could not be read. */
    public static final int ERROR_READ_FAILED = -1;

    /**
     * Reads the music file at path; the callback gets its info with the caller's index (e.g. the
     * list position of the picked song).
     */
    public void load(Context context, int index, String path, LoadCallback callback) {
        final int load = ++loadCount;
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(() -> {
            VideoClipInfo info = getAudioInfo(appContext, path);
            mainHandler.post(() -> {
                if (callback == null) {
                    return;
                }
                if (load != loadCount) {
                    callback.onCancel();
                } else {
                    callback.onLoaded(info, index);
                }
            });
        });
    }

    /**
     * Turns the recorded take at path into a clip source. type is the AudioClip type of the clip
     * the take becomes (AudioClip.TYPE_RECORD). A take the engine cannot read (the recorder
     * writes WAV) is used as it is, with its length read from the WAV header.
     */
    public void convert(Context context, int type, String path, ConvertListener listener) {
        final Context appContext = context.getApplicationContext();
        mainHandler.post(listener::onStartConvert);
        EXECUTOR.execute(() -> {
            VideoClipInfo info = getAudioInfo(appContext, path);
            if (info == null) {
                long durationUs = readWavDuration(path);
                if (durationUs > 0) {
                    info = new VideoClipInfo();
                    info.setPath(path);
                    info.setDuration(durationUs);
                    info.setCodec("pcm_s16le");
                }
            }
            final VideoClipInfo result = info;
            AppLogger.logError("MusicLoader", "convert type=" + type + ", path=" + path + ", result=" + result);
            mainHandler.post(() -> listener.onFinishConvert(result, result != null ? 0 : ERROR_READ_FAILED));
        });
    }

    /** Path, duration and audio codec of the file, or null when the engine cannot read it. */
    public static VideoClipInfo getAudioInfo(Context context, String path) {
        if (!FileUtils.fileExists(path)) {
            return null;
        }
        return VideoEditor.getVideoClipInfo(context, path);
    }

    /**
     * Name under which a file picked through a content uri is copied into the app: the last
     * segment of the uri with anything unsafe for a file name replaced, e.g.
     * "content://media/external/audio/media/31" gives "31".
     */
    public static String getFileName(String uri) {
        String name = uri;
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return name.isEmpty() ? String.valueOf(uri.hashCode()) : name;
    }

    /**
     * Writes the audio track of the file at path into the app's convert folder as a file with the
     * given extension (e.g. ".mp4") and returns its path, or null when it has no audio the engine
     * can take out.
     */
    public static String extractAudio(Context context, String path, String extension) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        String outputPath = AppUtils.getConvertAudioDir(context) + File.separator + name + extension;
        if (FileUtils.fileExists(outputPath)) {
            return outputPath;
        }
        return VideoEditor.extractAudio(path, outputPath) == 0 ? outputPath : null;
    }

    /** Length of a PCM WAV file from its header, or 0 when it is not one. */
    private static long readWavDuration(String path) {
        if (!FileUtils.fileExists(path)) {
            return 0;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] id = new byte[4];
            file.readFully(id);
            if (!"RIFF".equals(new String(id, "ISO-8859-1"))) {
                return 0;
            }
            file.skipBytes(4);
            file.readFully(id);
            if (!"WAVE".equals(new String(id, "ISO-8859-1"))) {
                return 0;
            }
            long byteRate = 0;
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(id);
                String chunk = new String(id, "ISO-8859-1");
                long size = Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
                if ("fmt ".equals(chunk)) {
                    file.skipBytes(8);
                    byteRate = Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
                    file.seek(file.getFilePointer() - 12 + size);
                } else if ("data".equals(chunk)) {
                    long dataSize = Math.min(size, file.length() - file.getFilePointer());
                    return byteRate > 0 ? dataSize * 1000000L / byteRate : 0;
                } else {
                    file.seek(file.getFilePointer() + size);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
