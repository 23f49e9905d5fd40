package com.jalralin.baseutils.cache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * ImageWorker for loaders that decode from the data and the requested size alone.
 */
public abstract class BaseImageLoader extends ImageWorker {
    protected Context context;

    protected BaseImageLoader(Context context) {
        super(context);
        this.context = appContext;
    }

    /** Decodes the bitmap for data at about w x h; null when it cannot be made. */
    protected abstract Bitmap decodeBitmap(Object data, int w, int h);

    @Override
    protected Bitmap decodeBitmap(Object data, int reqWidth, int reqHeight, ImageWorkerListener listener) {
        return decodeBitmap(data, reqWidth, reqHeight);
    }
}
