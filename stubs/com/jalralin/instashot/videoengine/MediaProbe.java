package com.jalralin.instashot.videoengine;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Part of the stand-in for the native engine's media reader (see VideoEditor): reads a file's
 * size, rotation, duration and tracks from the file itself. MP4/MOV/3GP/M4A files are read from
 * their boxes (mvhd, tkhd, mdhd, hdlr, stsd); MP3 files from their frame headers; images from their
 * header through BitmapFactory.
 */
final class MediaProbe {
    private static final int[] MPEG1_LAYER3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_LAYER3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    boolean image;
    boolean hasVideo;
    boolean hasAudio;
    int width;
    int height;
    int rotation;
    long durationUs;
    long audioDurationUs;
    String videoCodec;
    String audioCodec;
    int sampleRate;
    int channels;

    private String handler;
    private long trackDurationUs;
    private int trackWidth;
    private int trackHeight;
    private int trackRotation;
    private String codec;
    private int trackSampleRate;
    private int trackChannels;

    private MediaProbe() {
    }

    /**
     * Returns null when the file is missing or neither an image, an MP3 nor an MP4-family file.
     */
    static MediaProbe probe(String path) {
        if (path == null || !new java.io.File(path).isFile()) {
            return null;
        }
        MediaProbe probe = new MediaProbe();
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            if (probe.readBoxes(file, 0, file.length(), 0) && (probe.hasVideo || probe.hasAudio)) {
                return probe;
            }
        } catch (IOException | RuntimeException e) {
            // not an MP4 file: tried as an MP3 and as an image below
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            MediaProbe mp3 = new MediaProbe();
            if (mp3.readMp3(file)) {
                return mp3;
            }
        } catch (IOException e) {
            // not readable as an MP3 either
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            MediaProbe imageProbe = new MediaProbe();
            imageProbe.image = true;
            imageProbe.hasVideo = true;
            imageProbe.width = options.outWidth;
            imageProbe.height = options.outHeight;
            return imageProbe;
        }
        return null;
    }

    /**
     * MPEG audio layer III: the frames after an optional ID3v2 tag, up to the end of the file or the
     * first bytes that start no frame; the length is the frames' samples at their sample rate.
     */
    private boolean readMp3(RandomAccessFile file) throws IOException {
        long pos = 0;
        byte[] tag = new byte[10];
        if (file.read(tag) == 10 && tag[0] == 'I' && tag[1] == 'D' && tag[2] == '3') {
            pos = 10 + ((tag[6] & 0x7F) << 21 | (tag[7] & 0x7F) << 14 | (tag[8] & 0x7F) << 7 | (tag[9] & 0x7F));
        }
        long samples = 0;
        while (pos + 4 <= file.length()) {
            file.seek(pos);
            int header = file.readInt();
            int version = (header >>> 19) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            int bitrateIndex = (header >>> 12) & 15;
            int rateIndex = (header >>> 10) & 3;
            if (header >>> 21 != 0x7FF || version == 1 || ((header >>> 17) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                break;
            }
            boolean mpeg1 = version == 3;
            sampleRate = new int[]{44100, 48000, 32000}[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int kbps = (mpeg1 ? MPEG1_LAYER3_KBPS : MPEG2_LAYER3_KBPS)[bitrateIndex];
            pos += (mpeg1 ? 144 : 72) * kbps * 1000 / sampleRate + ((header >>> 9) & 1);
            samples += mpeg1 ? 1152 : 576;
            channels = ((header >>> 6) & 3) == 3 ? 1 : 2;
        }
        if (samples == 0) {
            return false;
        }
        hasAudio = true;
        audioCodec = "mp3";
        audioDurationUs = durationUs = samples * 1000000L / sampleRate;
        return true;
    }

    private boolean readBoxes(RandomAccessFile file, long start, long end, int depth) throws IOException {
        boolean sawMoov = false;
        long pos = start;
        while (pos + 8 <= end) {
            file.seek(pos);
            long size = file.readInt() & 0xFFFFFFFFL;
            String type = readType(file);
            long header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end) {
                if (depth == 0 && !sawMoov) {
                    throw new IOException("bad box " + type);
                }
                break;
            }
            long body = pos + header;
            switch (type) {
                case "moov":
                    sawMoov = true;
                    readBoxes(file, body, pos + size, depth + 1);
                    break;
                case "trak":
                    handler = null;
                    codec = null;
                    trackDurationUs = 0;
                    trackWidth = trackHeight = trackRotation = 0;
                    trackSampleRate = trackChannels = 0;
                    readBoxes(file, body, pos + size, depth + 1);
                    endTrack();
                    break;
                case "mdia":
                case "minf":
                case "stbl":
                    readBoxes(file, body, pos + size, depth + 1);
                    break;
                case "mvhd":
                    readMvhd(file, body);
                    break;
                case "tkhd":
                    readTkhd(file, body);
                    break;
                case "mdhd":
                    trackDurationUs = readTimed(file, body);
                    break;
                case "hdlr":
                    file.seek(body + 8);
                    if (handler == null) {
                        handler = readType(file);
                    }
                    break;
                case "stsd":
                    readStsd(file, body);
                    break;
                default:
                    if (depth == 0 && pos == start && !"ftyp".equals(type) && !"wide".equals(type)
                            && !"free".equals(type) && !"mdat".equals(type) && !"skip".equals(type)) {
                        throw new IOException("not an MP4 file");
                    }
            }
            pos += size;
        }
        return sawMoov || depth > 0;
    }

    private void endTrack() {
        if ("vide".equals(handler) && !hasVideo) {
            hasVideo = true;
            width = trackWidth;
            height = trackHeight;
            rotation = trackRotation;
            videoCodec = codec;
            durationUs = Math.max(durationUs, trackDurationUs);
        } else if ("soun".equals(handler) && !hasAudio) {
            hasAudio = true;
            audioCodec = codec;
            sampleRate = trackSampleRate;
            channels = trackChannels;
            audioDurationUs = trackDurationUs;
            durationUs = Math.max(durationUs, trackDurationUs);
        }
    }

    private void readMvhd(RandomAccessFile file, long body) throws IOException {
        long movieDuration = readTimed(file, body);
        if (durationUs == 0) {
            durationUs = movieDuration;
        }
    }

    /**
     * mvhd and mdhd: version, flags, creation and modification times, timescale, duration.
     */
    private static long readTimed(RandomAccessFile file, long body) throws IOException {
        file.seek(body);
        int version = file.readUnsignedByte();
        file.skipBytes(3);
        long timescale;
        long duration;
        if (version == 1) {
            file.skipBytes(16);
            timescale = file.readInt() & 0xFFFFFFFFL;
            duration = file.readLong();
        } else {
            file.skipBytes(8);
            timescale = file.readInt() & 0xFFFFFFFFL;
            duration = file.readInt() & 0xFFFFFFFFL;
        }
        return timescale == 0 || duration < 0 ? 0 : duration * 1000000L / timescale;
    }

    private void readTkhd(RandomAccessFile file, long body) throws IOException {
        file.seek(body);
        int version = file.readUnsignedByte();
        file.skipBytes(3);
        file.skipBytes(version == 1 ? 32 : 20);
        file.skipBytes(8 + 2 + 2 + 2 + 2);
        int[] matrix = new int[9];
        for (int i = 0; i < 9; i++) {
            matrix[i] = file.readInt();
        }
        trackWidth = file.readInt() >>> 16;
        trackHeight = file.readInt() >>> 16;
        int a = matrix[0], b = matrix[1], c = matrix[3], d = matrix[4];
        if (a == 0 && b == 0x10000 && c == -0x10000 && d == 0) {
            trackRotation = 90;
        } else if (a == -0x10000 && d == -0x10000) {
            trackRotation = 180;
        } else if (a == 0 && b == -0x10000 && c == 0x10000 && d == 0) {
            trackRotation = 270;
        }
    }

    private void readStsd(RandomAccessFile file, long body) throws IOException {
        file.seek(body + 4);
        if (file.readInt() <= 0) {
            return;
        }
        file.skipBytes(4);
        codec = readType(file);
        if ("soun".equals(handler)) {
            // Audio sample entry: reserved(6) index(2) version(2) revision(2) vendor(4)
            // channels(2) bits(2) compression(2) packet(2) rate(16.16).
            file.skipBytes(6 + 2 + 2 + 2 + 4);
            trackChannels = file.readUnsignedShort();
            file.skipBytes(2 + 2 + 2);
            trackSampleRate = file.readInt() >>> 16;
        }
    }

    private static String readType(RandomAccessFile file) throws IOException {
        byte[] type = new byte[4];
        file.readFully(type);
        return new String(type, "ISO-8859-1");
    }
}
