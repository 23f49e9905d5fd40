package com.jalralin.instashot.videoengine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native video editor core. The media probe reads a file's size, rotation,
 * duration and tracks from the file itself (MediaProbe: MP4 boxes or an image header); the audio
 * extraction writes an M4A holding the file's own audio track; the save writes the output MP4 of
 * a SaveParams (ClipJoiner). Result codes follow the engine's: 1 = success, 4353 = the file's
 * information could not be read, 6403 / 6404 = a clip's / a music file is gone, 4868 = the output
 * could not be written.
 */
public class VideoEditor {
    public static final int RESULT_OK = 1;
    public static final int ERROR_GET_VIDEO_INFO = 4353;
    public static final int ERROR_VIDEO_NOT_FOUND = 6403;
    public static final int ERROR_MUSIC_NOT_FOUND = 6404;
    public static final int ERROR_WRITE_FAILED = 4868;

    /**
     * Told how far a save has got, 0 to 100, on the thread that runs the save.
     */
    public interface SaveListener {
        void onProgress(int percent);
    }

    /**
     * Whether the engine's libraries are loaded: the stand-in is plain Java, so always.
     */
    public static boolean isLoaded() {
        return true;
    }

    /**
     * Called once the save parameters are built, before they are stored for the save. The native
     * engine drops the state of a previous save there; the stand-in keeps none.
     */
    public static void resetSaveState() {
    }

    /**
     * Runs the save that params describe and writes its file at params.outputPath. A project of
     * one clip used whole at normal speed and at its own size, with no music, gets the clip's file
     * copied as it is; any other gets the MP4 that ClipJoiner writes. Progress ends at 100 on
     * success. Returns 1 or an error code; a failed save leaves no output file.
     */
    public static int save(SaveParams params, SaveListener listener) {
        for (VideoClip2 clip : params.videoClips) {
            if (clip.getPath() == null || !new java.io.File(clip.getPath()).isFile()) {
                return ERROR_VIDEO_NOT_FOUND;
            }
        }
        for (com.jalralin.instashot.common.AudioClip clip : params.audioClips) {
            if (clip.path == null || !new java.io.File(clip.path).isFile()) {
                return ERROR_MUSIC_NOT_FOUND;
            }
        }
        int[] last = {-1};
        ClipJoiner.Progress progress = (done, total) -> {
            int percent = total <= 0 ? 99 : (int) Math.min(99, done * 100 / total);
            if (percent != last[0]) {
                last[0] = percent;
                listener.onProgress(percent);
            }
        };
        try {
            if (isWholeSingleClip(params)) {
                copy(params.videoClips.get(0).getPath(), params.outputPath, progress);
            } else {
                ClipJoiner.join(params, progress);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            new java.io.File(params.outputPath).delete();
            return ERROR_WRITE_FAILED;
        }
        listener.onProgress(100);
        return RESULT_OK;
    }

    private static boolean isWholeSingleClip(SaveParams params) {
        if (params.videoClips.size() != 1 || !params.audioClips.isEmpty()) {
            return false;
        }
        VideoClip2 clip = params.videoClips.get(0);
        return !clip.isImage() && clip.getSpeed() == 1.0f
                && clip.getWidth() == params.videoWidth && clip.getHeight() == params.videoHeight
                && clip.getCutStartTime() <= clip.getSourceStartTime()
                && clip.getCutEndTime() >= clip.getSourceEndTime();
    }

    private static void copy(String from, String to, ClipJoiner.Progress progress) throws IOException {
        java.io.File out = new java.io.File(to);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (java.io.InputStream in = new java.io.FileInputStream(from);
             OutputStream os = new FileOutputStream(out)) {
            long total = new java.io.File(from).length();
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
                done += n;
                progress.onBytes(done, total);
            }
        }
    }

    /**
     * Path and duration (microseconds) of a media file, or null when it cannot be read.
     */
    public static VideoClipInfo getVideoClipInfo(Context context, String path) {
        MediaProbe probe = MediaProbe.probe(path);
        if (probe == null) {
            return null;
        }
        VideoClipInfo info = new VideoClipInfo();
        info.setPath(path);
        info.setDuration(probe.durationUs);
        info.setCodec(probe.hasAudio ? probe.audioCodec : null);
        return info;
    }

    public static VideoClipInfo createClipInfo(Context context, String path) {
        return getVideoClipInfo(context, path);
    }

    /**
     * Fills info from the file. Returns 1, or 4353 when the file cannot be read.
     */
    public static int getVideoInfo(Context context, String path, VideoFileInfo info) {
        MediaProbe probe = MediaProbe.probe(path);
        if (probe == null || info == null) {
            return ERROR_GET_VIDEO_INFO;
        }
        info.setPath(path);
        info.setImage(probe.image);
        info.setHasVideo(probe.hasVideo);
        info.setHasAudio(probe.hasAudio);
        info.setWidth(probe.width);
        info.setHeight(probe.height);
        info.setRotation(probe.rotation);
        info.setDurationSeconds(probe.durationUs / 1000000.0);
        info.setCodec(probe.hasVideo ? probe.videoCodec : probe.audioCodec);
        if (probe.width > 0 && probe.height > 0) {
            boolean turned = probe.rotation % 180 != 0;
            info.setAspectRatio(turned ? (double) probe.height / probe.width : (double) probe.width / probe.height);
        }
        return RESULT_OK;
    }

    public static int getVideoFileInfo(Context context, String path, VideoFileInfo info) {
        return getVideoInfo(context, path, info);
    }

    /**
     * "extension,codec,sampleRate,channels" of the file's audio track, or null when it has none.
     * The extension is the one extractAudio writes.
     */
    public static String getAudioInfo(String path) {
        MediaProbe probe = MediaProbe.probe(path);
        if (probe == null || !probe.hasAudio) {
            return null;
        }
        return "m4a," + probe.audioCodec + "," + probe.sampleRate + "," + probe.channels;
    }

    /**
     * Writes the audio track of an MP4-family file to outputPath as an M4A: the ftyp, a moov that
     * keeps only the sound track, and the media data, with the chunk offsets moved to match.
     * Returns 0, or -1 when the file has no audio track or cannot be read or written.
     */
    public static int extractAudio(String sourcePath, String outputPath) {
        MediaProbe probe = MediaProbe.probe(sourcePath);
        if (probe == null || !probe.hasAudio) {
            return -1;
        }
        try (RandomAccessFile in = new RandomAccessFile(sourcePath, "r")) {
            byte[] ftyp = null;
            byte[] moov = null;
            List<long[]> mdats = new ArrayList<>();
            long pos = 0;
            long length = in.length();
            while (pos + 8 <= length) {
                in.seek(pos);
                long size = in.readInt() & 0xFFFFFFFFL;
                byte[] typeBytes = new byte[4];
                in.readFully(typeBytes);
                String type = new String(typeBytes, "ISO-8859-1");
                if (size == 1) {
                    size = in.readLong();
                } else if (size == 0) {
                    size = length - pos;
                }
                if (size < 8 || pos + size > length) {
                    break;
                }
                if ("ftyp".equals(type)) {
                    ftyp = readBytes(in, pos, size);
                } else if ("moov".equals(type)) {
                    moov = readBytes(in, pos, size);
                } else if ("mdat".equals(type)) {
                    mdats.add(new long[]{pos, size});
                }
                pos += size;
            }
            if (moov == null || mdats.isEmpty()) {
                return -1;
            }
            byte[] newMoov = keepSoundTrack(moov);
            long offset = (ftyp != null ? ftyp.length : 0) + newMoov.length;
            long[][] moves = new long[mdats.size()][];
            for (int i = 0; i < mdats.size(); i++) {
                long[] mdat = mdats.get(i);
                moves[i] = new long[]{mdat[0], mdat[0] + mdat[1], offset - mdat[0]};
                offset += mdat[1];
            }
            moveChunkOffsets(newMoov, 0, newMoov.length, moves);
            try (OutputStream out = new FileOutputStream(outputPath)) {
                if (ftyp != null) {
                    out.write(ftyp);
                }
                out.write(newMoov);
                byte[] buffer = new byte[64 * 1024];
                for (long[] mdat : mdats) {
                    in.seek(mdat[0]);
                    long left = mdat[1];
                    while (left > 0) {
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                        if (n < 0) {
                            throw new IOException("short read");
                        }
                        out.write(buffer, 0, n);
                        left -= n;
                    }
                }
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static byte[] readBytes(RandomAccessFile in, long pos, long size) throws IOException {
        byte[] bytes = new byte[(int) size];
        in.seek(pos);
        in.readFully(bytes);
        return bytes;
    }

    /**
     * The moov box without its video (and other non-sound) tracks.
     */
    private static byte[] keepSoundTrack(byte[] moov) throws IOException {
        ByteArrayOutputStream children = new ByteArrayOutputStream();
        int header = headerSize(moov, 0);
        int pos = header;
        boolean soundKept = false;
        while (pos + 8 <= moov.length) {
            int size = (int) boxSize(moov, pos);
            if (size < 8 || pos + size > moov.length) {
                break;
            }
            String type = boxType(moov, pos);
            boolean keep = !"trak".equals(type);
            if (!keep && !soundKept && "soun".equals(handlerOf(moov, pos, pos + size))) {
                keep = true;
                soundKept = true;
            }
            if (keep) {
                children.write(moov, pos, size);
            }
            pos += size;
        }
        ByteArrayOutputStream box = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(box);
        data.writeInt(8 + children.size());
        data.writeBytes("moov");
        children.writeTo(data);
        return box.toByteArray();
    }

    /**
     * The handler type of the trak box at start (from its mdia's hdlr).
     */
    private static String handlerOf(byte[] bytes, int start, int end) {
        int pos = start + headerSize(bytes, start);
        while (pos + 8 <= end) {
            int size = (int) boxSize(bytes, pos);
            if (size < 8 || pos + size > end) {
                return null;
            }
            String type = boxType(bytes, pos);
            if ("mdia".equals(type)) {
                return handlerOf(bytes, pos, pos + size);
            }
            if ("hdlr".equals(type) && pos + 20 <= end) {
                return new String(bytes, pos + 16, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            }
            pos += size;
        }
        return null;
    }

    /**
     * Adds to every stco/co64 entry the shift of the mdat box it points into.
     */
    private static void moveChunkOffsets(byte[] bytes, int start, int end, long[][] moves) {
        int pos = start;
        while (pos + 8 <= end) {
            int size = (int) boxSize(bytes, pos);
            if (size < 8 || pos + size > end) {
                return;
            }
            String type = boxType(bytes, pos);
            int header = headerSize(bytes, pos);
            switch (type) {
                case "moov":
                case "trak":
                case "mdia":
                case "minf":
                case "stbl":
                    moveChunkOffsets(bytes, pos + header, pos + size, moves);
                    break;
                case "stco":
                case "co64": {
                    boolean wide = "co64".equals(type);
                    int count = (int) readUInt(bytes, pos + header + 4, 4);
                    int entry = pos + header + 8;
                    for (int i = 0; i < count && entry + (wide ? 8 : 4) <= pos + size; i++) {
                        long value = readUInt(bytes, entry, wide ? 8 : 4);
                        for (long[] move : moves) {
                            if (value >= move[0] && value < move[1]) {
                                value += move[2];
                                break;
                            }
                        }
                        writeUInt(bytes, entry, wide ? 8 : 4, value);
                        entry += wide ? 8 : 4;
                    }
                    break;
                }
                default:
            }
            pos += size;
        }
    }

    private static long boxSize(byte[] bytes, int pos) {
        long size = readUInt(bytes, pos, 4);
        return size == 1 ? readUInt(bytes, pos + 8, 8) : size;
    }

    private static int headerSize(byte[] bytes, int pos) {
        return readUInt(bytes, pos, 4) == 1 ? 16 : 8;
    }

    private static String boxType(byte[] bytes, int pos) {
        return new String(bytes, pos + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static long readUInt(byte[] bytes, int pos, int n) {
        long value = 0;
        for (int i = 0; i < n; i++) {
            value = (value << 8) | (bytes[pos + i] & 0xFF);
        }
        return value;
    }

    private static void writeUInt(byte[] bytes, int pos, int n, long value) {
        for (int i = n - 1; i >= 0; i--) {
            bytes[pos + i] = (byte) value;
            value >>>= 8;
        }
    }
}
