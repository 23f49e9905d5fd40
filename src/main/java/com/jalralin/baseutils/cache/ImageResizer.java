package com.jalralin.baseutils.cache;

import android.content.Context;

/**
 * ClipImageLoader whose subclasses decode thumbnails scaled down to the requested size.
 */
public abstract class ImageResizer extends ClipImageLoader {
    public ImageResizer(Context context) {
        super(context);
    }
}
