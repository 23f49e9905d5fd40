package com.jalralin.instashot.thumbnail;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The media store's image table.
 */
public class ImageMediaUris {

    public static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
}
