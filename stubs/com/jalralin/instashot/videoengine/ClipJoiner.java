package com.jalralin.instashot.videoengine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine's encoder (part of the VideoEditor stand-in): writes the MP4 of a
 * save without decoding anything. The used part of each clip's video track (its samples from the
 * sync sample at or before the cut start to the cut end) is copied in timeline order into one
 * video track of the output size, each clip keeping its own sample description; the movie lasts
 * the save's length. Images, music, effects and graphic items are not drawn in.
 */
final class ClipJoiner {
    private static final int OUT_TIMESCALE = 90000;

    interface Progress {
        void onBytes(long done, long total);
    }

    /** The chosen samples of one clip. */
    private static final class Part {
        String path;
        byte[] sampleEntry;
        final List<long[]> samples = new ArrayList<>(); // offset, size, delta (out timescale), sync
    }

    private ClipJoiner() {
    }

    static void join(SaveParams params, Progress progress) throws IOException {
        List<Part> parts = new ArrayList<>();
        long total = 0;
        for (VideoClip2 clip : params.videoClips) {
            if (clip.isImage() || clip.getPath() == null) {
                continue;
            }
            Part part = readPart(clip);
            if (part != null && !part.samples.isEmpty()) {
                parts.add(part);
                for (long[] s : part.samples) {
                    total += s[1];
                }
            }
        }
        File out = new File(params.outputPath);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        byte[] ftyp = box("ftyp", concat("isom".getBytes(StandardCharsets.ISO_8859_1), new byte[]{0, 0, 2, 0},
                "isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1)));
        boolean large = total + 16 > 0xFFFFFFFFL;
        long mdatStart = ftyp.length + (large ? 16 : 8);
        try (RandomAccessFile writer = new RandomAccessFile(out, "rw")) {
            writer.setLength(0);
            writer.write(ftyp);
            if (large) {
                writer.writeInt(1);
                writer.writeBytes("mdat");
                writer.writeLong(total + 16);
            } else {
                writer.writeInt((int) (total + 8));
                writer.writeBytes("mdat");
            }
            List<Long> chunkOffsets = new ArrayList<>();
            long done = 0;
            long position = mdatStart;
            byte[] buffer = new byte[64 * 1024];
            for (Part part : parts) {
                chunkOffsets.add(position);
                try (RandomAccessFile in = new RandomAccessFile(part.path, "r")) {
                    for (long[] s : part.samples) {
                        in.seek(s[0]);
                        long left = s[1];
                        while (left > 0) {
                            int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                            if (n < 0) {
                                throw new IOException("short read in " + part.path);
                            }
                            writer.write(buffer, 0, n);
                            left -= n;
                        }
                        position += s[1];
                        done += s[1];
                        progress.onBytes(done, total);
                    }
                }
            }
            writer.write(moov(params, parts, chunkOffsets, large));
        }
    }

    private static Part readPart(VideoClip2 clip) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(clip.getPath(), "r")) {
            byte[] moov = null;
            long pos = 0;
            long length = in.length();
            while (pos + 8 <= length) {
                in.seek(pos);
                long size = in.readInt() & 0xFFFFFFFFL;
                byte[] type = new byte[4];
                in.readFully(type);
                if (size == 1) {
                    size = in.readLong();
                } else if (size == 0) {
                    size = length - pos;
                }
                if (size < 8 || pos + size > length) {
                    break;
                }
                if ("moov".equals(new String(type, StandardCharsets.ISO_8859_1))) {
                    moov = new byte[(int) size];
                    in.seek(pos);
                    in.readFully(moov);
                }
                pos += size;
            }
            if (moov == null) {
                return null;
            }
            for (int[] trak : children(moov, 0, moov.length)) {
                if (!"trak".equals(type(moov, trak[0]))) {
                    continue;
                }
                int[] mdia = find(moov, trak, "mdia");
                int[] hdlr = mdia == null ? null : find(moov, mdia, "hdlr");
                if (hdlr == null || !"vide".equals(new String(moov, hdlr[0] + 16, 4, StandardCharsets.ISO_8859_1))) {
                    continue;
                }
                int[] mdhd = find(moov, mdia, "mdhd");
                int[] stbl = find(moov, find(moov, find(moov, mdia, "minf"), "stbl"), null);
                return mdhd == null || stbl == null ? null : readSamples(clip, moov, mdhd, stbl);
            }
            return null;
        }
    }

    private static Part readSamples(VideoClip2 clip, byte[] m, int[] mdhd, int[] stbl) {
        int v = m[mdhd[0] + 8];
        long timescale = u32(m, mdhd[0] + (v == 1 ? 28 : 20));
        int[] stsd = find(m, stbl, "stsd");
        int[] stts = find(m, stbl, "stts");
        int[] stsz = find(m, stbl, "stsz");
        int[] stsc = find(m, stbl, "stsc");
        int[] stco = find(m, stbl, "stco");
        int[] co64 = find(m, stbl, "co64");
        int[] stss = find(m, stbl, "stss");
        if (timescale <= 0 || stsd == null || stts == null || stsz == null || stsc == null || (stco == null && co64 == null)) {
            return null;
        }
        int count = (int) u32(m, stsz[0] + 16);
        long fixedSize = u32(m, stsz[0] + 12);
        long[] sizes = new long[count];
        for (int i = 0; i < count; i++) {
            sizes[i] = fixedSize != 0 ? fixedSize : u32(m, stsz[0] + 20 + 4 * i);
        }
        long[] times = new long[count + 1];
        int n = 0;
        int entries = (int) u32(m, stts[0] + 12);
        for (int e = 0; e < entries && n < count; e++) {
            long runs = u32(m, stts[0] + 16 + 8 * e);
            long delta = u32(m, stts[0] + 20 + 8 * e);
            for (long r = 0; r < runs && n < count; r++, n++) {
                times[n + 1] = times[n] + delta;
            }
        }
        long[] offsets = new long[count];
        int chunkCount = (int) u32(m, (stco != null ? stco : co64)[0] + 12);
        int scEntries = (int) u32(m, stsc[0] + 12);
        int sample = 0;
        for (int chunk = 1; chunk <= chunkCount && sample < count; chunk++) {
            long perChunk = 0;
            for (int e = 0; e < scEntries; e++) {
                if (u32(m, stsc[0] + 16 + 12 * e) <= chunk) {
                    perChunk = u32(m, stsc[0] + 20 + 12 * e);
                }
            }
            long offset = stco != null ? u32(m, stco[0] + 16 + 4 * (chunk - 1)) : u64(m, co64[0] + 16 + 8 * (chunk - 1));
            for (long i = 0; i < perChunk && sample < count; i++, sample++) {
                offsets[sample] = offset;
                offset += sizes[sample];
            }
        }
        boolean[] sync = new boolean[count];
        if (stss == null) {
            java.util.Arrays.fill(sync, true);
        } else {
            int syncCount = (int) u32(m, stss[0] + 12);
            for (int i = 0; i < syncCount; i++) {
                long number = u32(m, stss[0] + 16 + 4 * i);
                if (number >= 1 && number <= count) {
                    sync[(int) number - 1] = true;
                }
            }
        }
        long start = clip.getCutStartTime() * timescale / 1000000L;
        long end = clip.getCutEndTime() * timescale / 1000000L;
        int first = 0;
        for (int i = 0; i < count && times[i] <= start; i++) {
            if (sync[i]) {
                first = i;
            }
        }
        Part part = new Part();
        part.path = clip.getPath();
        int entryStart = stsd[0] + 16;
        part.sampleEntry = java.util.Arrays.copyOfRange(m, entryStart, entryStart + (int) u32(m, entryStart));
        for (int i = first; i < count && (times[i] < end || end <= start); i++) {
            long delta = (times[i + 1] - times[i]) * OUT_TIMESCALE / timescale;
            part.samples.add(new long[]{offsets[i], sizes[i], delta, sync[i] ? 1 : 0});
        }
        return part;
    }

    private static byte[] moov(SaveParams params, List<Part> parts, List<Long> chunkOffsets, boolean large) throws IOException {
        long durationMs = params.durationUs / 1000L;
        long mediaDuration = params.durationUs * OUT_TIMESCALE / 1000000L;
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mvhd);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1000);
        d.writeInt((int) durationMs);
        d.writeInt(0x10000);
        d.writeShort(0x100);
        d.write(new byte[10]);
        for (int value : matrix) {
            d.writeInt(value);
        }
        d.write(new byte[24]);
        d.writeInt(2);

        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        d = new DataOutputStream(tkhd);
        d.writeInt(3);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1);
        d.writeInt(0);
        d.writeInt((int) durationMs);
        d.write(new byte[8]);
        d.writeShort(0);
        d.writeShort(0);
        d.writeShort(0);
        d.writeShort(0);
        for (int value : matrix) {
            d.writeInt(value);
        }
        d.writeInt(params.videoWidth << 16);
        d.writeInt(params.videoHeight << 16);

        ByteArrayOutputStream mdhd = new ByteArrayOutputStream();
        d = new DataOutputStream(mdhd);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(OUT_TIMESCALE);
        d.writeInt((int) mediaDuration);
        d.writeShort(0x55C4);
        d.writeShort(0);

        byte[] hdlr = concat(new byte[8], "vide".getBytes(StandardCharsets.ISO_8859_1), new byte[12],
                "VideoHandler\0".getBytes(StandardCharsets.ISO_8859_1));
        byte[] vmhd = concat(new byte[]{0, 0, 0, 1}, new byte[8]);
        byte[] dinf = box("dinf", box("dref", concat(new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, box("url ", new byte[]{0, 0, 0, 1}))));

        ByteArrayOutputStream stsd = new ByteArrayOutputStream();
        ByteArrayOutputStream stts = new ByteArrayOutputStream();
        ByteArrayOutputStream stsz = new ByteArrayOutputStream();
        ByteArrayOutputStream stsc = new ByteArrayOutputStream();
        ByteArrayOutputStream stco = new ByteArrayOutputStream();
        ByteArrayOutputStream stss = new ByteArrayOutputStream();
        DataOutputStream dStts = new DataOutputStream(stts);
        DataOutputStream dStsz = new DataOutputStream(stsz);
        DataOutputStream dStsc = new DataOutputStream(stsc);
        DataOutputStream dStco = new DataOutputStream(stco);
        DataOutputStream dStss = new DataOutputStream(stss);
        int sampleCount = 0;
        int sttsEntries = 0;
        int syncCount = 0;
        long runDelta = -1;
        int runLength = 0;
        for (int p = 0; p < parts.size(); p++) {
            Part part = parts.get(p);
            stsd.write(part.sampleEntry);
            dStsc.writeInt(p + 1);
            dStsc.writeInt(part.samples.size());
            dStsc.writeInt(p + 1);
            if (large) {
                dStco.writeLong(chunkOffsets.get(p));
            } else {
                dStco.writeInt(chunkOffsets.get(p).intValue());
            }
            for (long[] s : part.samples) {
                sampleCount++;
                dStsz.writeInt((int) s[1]);
                if (s[3] != 0) {
                    dStss.writeInt(sampleCount);
                    syncCount++;
                }
                if (s[2] != runDelta) {
                    if (runLength > 0) {
                        dStts.writeInt(runLength);
                        dStts.writeInt((int) runDelta);
                        sttsEntries++;
                    }
                    runDelta = s[2];
                    runLength = 0;
                }
                runLength++;
            }
        }
        if (runLength > 0) {
            dStts.writeInt(runLength);
            dStts.writeInt((int) runDelta);
            sttsEntries++;
        }
        ByteArrayOutputStream stbl = new ByteArrayOutputStream();
        stbl.write(box("stsd", concat(header(parts.size()), stsd.toByteArray())));
        stbl.write(box("stts", concat(header(sttsEntries), stts.toByteArray())));
        if (syncCount < sampleCount) {
            stbl.write(box("stss", concat(header(syncCount), stss.toByteArray())));
        }
        stbl.write(box("stsc", concat(header(parts.size()), stsc.toByteArray())));
        stbl.write(box("stsz", concat(new byte[4], header(sampleCount), stsz.toByteArray())));
        stbl.write(box(large ? "co64" : "stco", concat(header(parts.size()), stco.toByteArray())));

        byte[] minf = box("minf", concat(box("vmhd", vmhd), dinf, box("stbl", stbl.toByteArray())));
        byte[] mdia = box("mdia", concat(box("mdhd", mdhd.toByteArray()), box("hdlr", hdlr), minf));
        byte[] trak = box("trak", concat(box("tkhd", tkhd.toByteArray()), mdia));
        return box("moov", concat(box("mvhd", mvhd.toByteArray()), trak));
    }

    /** Version/flags 0 and an entry count. */
    private static byte[] header(int entries) {
        return new byte[]{0, 0, 0, 0, (byte) (entries >>> 24), (byte) (entries >>> 16), (byte) (entries >>> 8), (byte) entries};
    }

    private static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeInt(body.length + 8);
        d.writeBytes(type);
        d.write(body);
        return bytes.toByteArray();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            bytes.write(part);
        }
        return bytes.toByteArray();
    }

    /** {position, size} of the child boxes of the box that starts at start and ends before end. */
    private static List<int[]> children(byte[] m, int start, int end) {
        List<int[]> result = new ArrayList<>();
        int pos = start + 8;
        while (pos + 8 <= end) {
            int size = (int) u32(m, pos);
            if (size < 8 || pos + size > end) {
                break;
            }
            result.add(new int[]{pos, size});
            pos += size;
        }
        return result;
    }

    /** The child of parent named type; with type null, parent itself. */
    private static int[] find(byte[] m, int[] parent, String type) {
        if (parent == null) {
            return null;
        }
        if (type == null) {
            return parent;
        }
        for (int[] child : children(m, parent[0], parent[0] + parent[1])) {
            if (type.equals(type(m, child[0]))) {
                return child;
            }
        }
        return null;
    }

    private static String type(byte[] m, int pos) {
        return new String(m, pos + 4, 4, StandardCharsets.ISO_8859_1);
    }

    private static long u32(byte[] m, int pos) {
        return ((m[pos] & 0xFFL) << 24) | ((m[pos + 1] & 0xFFL) << 16) | ((m[pos + 2] & 0xFFL) << 8) | (m[pos + 3] & 0xFFL);
    }

    private static long u64(byte[] m, int pos) {
        return (u32(m, pos) << 32) | u32(m, pos + 4);
    }
}
