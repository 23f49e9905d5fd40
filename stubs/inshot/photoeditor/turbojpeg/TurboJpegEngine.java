package inshot.photoeditor.turbojpeg;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the native TurboJpeg encoder: writes the bitmap to path as a JPEG of the given
 * quality through Bitmap.compress. The last flag selects the native fast path, which has no
 * counterpart here. Returns whether the file was written.
 */
public class TurboJpegEngine {
    public static boolean saveJpeg(Context context, Bitmap bitmap, String path, int quality, boolean fast) {
        if (bitmap == null || path == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
