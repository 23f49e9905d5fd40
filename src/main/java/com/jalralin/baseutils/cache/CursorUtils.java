package com.jalralin.baseutils.cache;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

/**
 * Small helpers of the image cache: closing query cursors, the gallery thumbnail size and the
 * drawable type the cache hands out.
 */
public class CursorUtils {

    /** Closes the cursor, ignoring null and any error while closing. */
    public static void close(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Side of a square gallery thumbnail: a quarter of the screen width, as the wall has four columns. */
    public static int getThumbnailSize(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / 4;
    }

    /**
     * From Honeycomb on, bitmap memory is managed with the Java heap, so plain BitmapDrawables are
     * cached and no reference-counted recycling is needed.
     */
    public static boolean shouldUseBitmapDrawable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
