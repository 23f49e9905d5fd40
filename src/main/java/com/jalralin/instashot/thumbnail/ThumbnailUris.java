package com.jalralin.instashot.thumbnail;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The media store's table of all files.
 */
public class ThumbnailUris {

    public static final Uri allMediaUri = MediaStore.Files.getContentUri("external");
}
