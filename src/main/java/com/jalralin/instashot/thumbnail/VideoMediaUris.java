package com.jalralin.instashot.thumbnail;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The media store's video table.
 */
public class VideoMediaUris {

    public static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
}
