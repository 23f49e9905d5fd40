/*
 * Gives a video path a media store content Uri, falling back to the app's FileProvider when the
 * path is not indexed or the query fails.
 */
package com.jalralin.provider;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.FileProvider;

import java.io.File;

public class VideoFileProvider extends BaseFileProvider {

    @Override
    public Uri getContentUri(Context context, String mediaPath) {
        // 媒体文件的Content Uri
        Uri uri = queryVideoUri(context, mediaPath);
        // 其他情况使用FileProvider处理
        if (uri == null) {
            AppLogger.logError("VideoFileProvider",
                    "get video content uri failed, Uri using FileProvider");
            // Reached both when no row matches and when the query throws, since queryMediaUri
            // returns null in either case.
            uri = FileProvider.getUriForFile(context, new File(mediaPath));
        }
        return uri;
    }

    /**
     * 查询视频在媒体库中的Uri
     */
    protected Uri queryVideoUri(Context context, String mediaPath) {
        // Passing the video collection makes the base class record this as a video query time.
        return queryMediaUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaPath);
    }
}
