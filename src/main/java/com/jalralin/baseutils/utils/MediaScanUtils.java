package com.jalralin.baseutils.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells the media scanner about a new file so the gallery lists it.
 */
public class MediaScanUtils {
    public static void scanFile(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }
}
