/*
 * Resolves a file path to a content Uri from the device media store, leaving subclasses to pick
 * the collection and the fallback. queryMediaUri matches the path against the data column and
 * builds the Uri from the row id; it also reports query failures and the query duration to
 * MediaLoadTracker.
 */
package com.jalralin.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalralin.baseutils.cache.CursorUtils;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.ga.MediaLoadTracker;

public abstract class BaseFileProvider {

    public abstract Uri getContentUri(Context context, String mediaPath);

    /**
     * 查询媒体文件在媒体库中的Uri，查询不到时返回null
     */
    Uri queryMediaUri(Context context, Uri uri, String mediaPath) {
        Cursor cursor = null;
        long start = System.currentTimeMillis();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String[] projection = {MediaStore.Images.Media._ID};
            // Exact path match; the Images column names _ID and DATA are the same strings in the
            // video collection, so this selection also works for video Uris.
            String selection = MediaStore.Images.Media.DATA + "= ?";
            String[] selectionArgs = new String[]{mediaPath};
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                // Only the first matching row is used; for example id 42 gives the collection Uri
                // followed by /42.
                return Uri.withAppendedPath(uri, "" + cursor.getLong(idIndex));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            MediaLoadTracker.trackQueryFailure();
            AppLogger.logErrorWithError("BaseFileProvider", "getMediaContent occur exception", e);
            return null;
        } finally {
            // Runs after either return, so the cursor is closed and the time logged whatever the
            // outcome.
            CursorUtils.close(cursor);
            long time = System.currentTimeMillis() - start;
            // Reference comparison with the image collection constant; any other Uri, the video
            // one included, counts as a video query.
            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
                MediaLoadTracker.trackImageQueryTime(time);
            } else {
                MediaLoadTracker.trackVideoQueryTime(time);
            }
            AppLogger.logError("BaseFileProvider", "getMediaContent consume time millis " + time);
        }
    }
}
