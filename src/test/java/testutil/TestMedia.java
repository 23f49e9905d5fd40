package testutil;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoFileInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Media files made by the tests: a minimal MP4 (one video track, samples only where asked) and a PNG. */
public final class TestMedia {

    private TestMedia() {
    }

    /** An MP4 whose boxes give the frame size and duration. */
    public static File mp4(File dir, String name, int width, int height, long durationMs) throws IOException {
        return mp4(dir, name, width, height, durationMs, 0);
    }

    /** The same MP4 with a 1000-byte sync sample a second, in one chunk of the mdat that follows ftyp. */
    public static File sampledMp4(File dir, String name, int width, int height, long durationMs) throws IOException {
        return mp4(dir, name, width, height, durationMs, (int) Math.max(1, durationMs / 1000));
    }

    private static File mp4(File dir, String name, int width, int height, long durationMs, int count) throws IOException {
        byte[] mvhd = box("mvhd", timed(1000, durationMs, 100 - 20));
        ByteArrayOutputStream tk = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tk);
        t.writeInt(0);                       // version, flags
        t.writeInt(0); t.writeInt(0);        // times
        t.writeInt(1); t.writeInt(0);        // track id, reserved
        t.writeInt((int) durationMs);
        t.write(new byte[8]); t.writeShort(0); t.writeShort(0); t.writeShort(0); t.writeShort(0);
        int[] identity = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int v : identity) {
            t.writeInt(v);
        }
        t.writeInt(width << 16);
        t.writeInt(height << 16);
        byte[] mdhd = box("mdhd", timed(1000, durationMs, 4));
        byte[] hdlr = box("hdlr", concat(new byte[8], "vide".getBytes(), new byte[13]));
        byte[] ftyp = box("ftyp", concat("isom".getBytes(), new byte[4], "isom".getBytes()));
        byte[] stbl = box("stbl", concat(box("stsd", concat(ints(0, 1), box("avc1", new byte[78]))),
                box("stts", ints(0, 1, count, 1000)), box("stsz", ints(0, 1000, count)),
                box("stsc", ints(0, 1, 1, count, 1)), box("stco", ints(0, 1, ftyp.length + 8))));
        byte[] trak = box("trak", concat(box("tkhd", tk.toByteArray()), box("mdia", concat(mdhd, hdlr, count > 0 ? box("minf", stbl) : new byte[0]))));
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ftyp);
            if (count > 0) {
                out.write(box("mdat", new byte[1000 * count]));
            }
            out.write(box("moov", concat(mvhd, trak)));
        }
        return file;
    }

    /** A one-colour PNG. */
    /** A 64x36 picture of one colour as an image clip, as the gallery hands one to the editor. */
    public static MediaClip pictureClip(Context context, String name, int color) throws IOException {
        File file = new File(context.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VideoFileInfo info = new VideoFileInfo();
        info.setPath(file.getAbsolutePath());
        info.setImage(true);
        info.setWidth(64);
        info.setHeight(36);
        MediaClip clip = new MediaClip();
        clip.setAspectRatio(64 / 36.0);
        clip.setFileInfo(info);
        clip.initDuration();
        return clip;
    }

    public static File png(File dir, String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The body of a timed box (mvhd, mdhd): version, times, timescale, duration, then tail zero bytes. */
    public static byte[] timed(int timescale, long duration, int tail) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeInt(0);
        d.writeInt(0); d.writeInt(0);
        d.writeInt(timescale);
        d.writeInt((int) duration);
        d.write(new byte[tail]);
        return bytes.toByteArray();
    }

    /** The values as big-endian 32-bit words, as MP4 boxes hold them. */
    public static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        for (int v : values) {
            d.writeInt(v);
        }
        return bytes.toByteArray();
    }

    /** An MP4 box: its size, its type and the body. */
    public static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeInt(body.length + 8);
        d.writeBytes(type);
        d.write(body);
        return bytes.toByteArray();
    }

    public static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            bytes.write(p);
        }
        return bytes.toByteArray();
    }
}
