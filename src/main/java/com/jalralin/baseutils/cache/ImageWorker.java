package com.jalralin.baseutils.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.widget.RecyclingBitmapDrawable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * This class wraps up completing some arbitrary long running work.
 */
public abstract class ImageWorker {

    protected Context appContext;
    protected Resources resources;
    private ImageCache.ImageCacheParams cacheParams;
    protected ImageCache imageCache;

    /**
     * Only the application context is kept in appContext. The resources come from the context
     * passed in.
     */
    protected ImageWorker(Context context) {
        appContext = context.getApplicationContext();
        resources = context.getResources();
    }

    public void init(Context context, ImageCache.ImageCacheParams cacheParams) {
        this.cacheParams = cacheParams;
        imageCache = ImageCache.getInstance(context, cacheParams);
        new CacheCommandTask().execute(1);
    }

    //<editor-fold desc="load Image to ImageView">

    /**
     * Loads the image identified by data and reports the stages of the load
     * to the listener.
     */
    public void loadImage(final Object data, final int reqWidth, final int reqHeight, final ImageWorkerListener listener) {
        // A null data ends the call before onLoadStart, so the listener gets no callbacks at all.
        if (data == null) {
            return;
        }

        if (listener != null) {
            listener.onLoadStart(data);
        }

        BitmapDrawable drawable = null;
        if (imageCache != null) {
            drawable = imageCache.getBitmapDrawable(keyFor(data));
        }

        // A cache hit calls onLoadSuccess and onLoadComplete on the calling thread, before
        // loadImage returns.
        if (drawable != null) {
            // Bitmap found in cache
            if (listener != null) {
                listener.onLoadSuccess(data, drawable);
                listener.onLoadComplete();
            }
        } else {
            // Not cached: process the bitmap on a scheduler and hand the result to the listener.
            Observable.create( new ObservableOnSubscribe<BitmapDrawable>() {
                @Override
                public void subscribe(ObservableEmitter<BitmapDrawable> observer) throws Exception {
                    // processBitmap checks the cache again before decoding, so an entry added
                    // since the lookup above is still used.
                    BitmapDrawable bitmapDrawable = processBitmap(data, reqWidth, reqHeight, listener);
                    // A null result, from a failed decode or a caught OutOfMemoryError, is sent to
                    // the observer as an error rather than a value.
                    if (bitmapDrawable == null) {
                        observer.onError(new Exception("extract bitmap failed, bitmap == null"));
                    } else {
                        observer.onNext(bitmapDrawable);
                    }

                    // Called after both onNext and onError.
                    observer.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BitmapDrawable>() {
                        @Override
                        public void accept(BitmapDrawable bitmapDrawable) throws Exception {
                            if (listener != null) {
                                listener.onLoadSuccess(data, bitmapDrawable);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            AppLogger.logErrorWithError("ImageWorker", "loadFilterThread occur exception", throwable);
                            if (listener != null) {
                                listener.onLoadError(throwable);
                            }
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            if (listener != null) {
                                listener.onLoadComplete();
                            }
                        }
                    });
        }
    }

    /**
     * The actual work of decoding the bitmap occurs in this method. Subclasses must implement
     * on how the image will be processed.
     *
     * @param data     The data to identify which image to process, as provided by
     *                 {@link ImageWorker#loadImage(Object, int, int, ImageWorkerListener)}
     * @param reqWidth required bitmap width
     * @return The processed bitmap
     */
    protected abstract Bitmap decodeBitmap(Object data, int reqWidth, int reqHeight, ImageWorkerListener listener);

    /**
     * 使用BitmapDrawable，供ImageView \ View直接使用
     *
     * @param reqWidth required bitmap width
     * @return the drawable, or null if no bitmap could be obtained
     */
    protected BitmapDrawable processBitmap(Object data, int reqWidth, int reqHeight, final ImageWorkerListener listener) {
        // Same key as the lookup in loadImage, so entries written here are found there.
        String dataString = keyFor(data);
        Bitmap bitmap = null;

        // Check the image cache.
        if (imageCache != null) {
            try {
                bitmap = imageCache.getBitmap(dataString);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                imageCache.clearCache();
            }
        }

        // create new bitmap and cache.
        if (bitmap == null) {
            try {
                bitmap = decodeBitmap(data, reqWidth, reqHeight, listener);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }

        // Add final bitmap to the image cache and return the drawable.
        BitmapDrawable drawable = null;
        // Only a decoded bitmap is wrapped and cached; a failure never writes a cache entry.
        if (bitmap != null) {
            drawable = CursorUtils.shouldUseBitmapDrawable() ? new BitmapDrawable(resources, bitmap)
                    : new RecyclingBitmapDrawable(resources, bitmap);

            if (imageCache != null) {
                imageCache.addBitmapToCache(dataString, drawable);
            }
        }
        return drawable;
    }

    /**
     * Callbacks for the stages of an image load.
     */
    public interface ImageWorkerListener {
        void onLoadStart(Object data);
        void onLoadSuccess(Object data, BitmapDrawable drawable);
        void onLoadError(Throwable throwable);
        void onLoadComplete();

        Bitmap.Config getBitmapConfig();
    }
    //</editor-fold>

    //<editor-fold desc="Cache Code">

    protected void flush() {
        if (imageCache != null) {
            imageCache.flush();
        }
    }

    protected void close() {
        if (imageCache != null) {
            imageCache.close();
        }
    }

    /**
     * Creates a unique key which is used to store the final processed images in
     * the cache.
     *
     * @param data the data as provided by {@link ImageWorker#loadImage(Object, int, int, ImageWorkerListener)}.
     * @return the string form of data
     */
    protected String keyFor(Object data) {
        // Data objects with equal String.valueOf results share one cache entry. Null data gives
        // the key "null".
        return String.valueOf(data);
    }

    /**
     * Clear the image cache.
     */
    protected void clearCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    /**
     * Runs a cache command: 0 clear, 1 close, 2 flush, 3 legacy hook.
     */
    protected class CacheCommandTask extends BackgroundTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            // params[0] must be a non-null Integer; null or another type throws here. Codes
            // outside 0 to 3 do nothing.
            switch ((Integer) params[0]) {
                case 0:
                    clearCache();
                    break;
                case 1:
                    close();
                    break;
                case 2:
                    flush();
                    break;
                case 3:
                    onLegacyInit();
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Legacy hook, does nothing by default.
     */
    @Deprecated
    protected void onLegacyInit() {
    }
    //</editor-fold>
}
