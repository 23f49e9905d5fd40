package jp.co.cyberagent.android.gpuimage.x2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Lookup-table images of the filters, decoded once per path: get(context, path) reads an absolute
 * file path or else an asset path; recycleAll() recycles them all.
 */
public class LookupTableCache {
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public Bitmap get(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        if (path.startsWith("/")) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            try (InputStream stream = context.getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        if (bitmap != null) {
            bitmaps.put(path, bitmap);
        }
        return bitmap;
    }

    public void recycleAll() {
        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
