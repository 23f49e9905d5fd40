package com.jalralin.baseutils.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.widget.RecyclingBitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews off the main thread, through a memory and disk ImageCache. A view
 * that is reused for other data cancels its earlier load; loads wait while work is paused and are
 * dropped once tasks are told to exit early.
 */
public abstract class ClipImageLoader {
    private static final int FADE_IN_TIME = 200;

    protected Context context;
    protected Context appContext;
    protected final String tag = getClass().getSimpleName();
    protected Resources resources;

    private ImageCache imageCache;
    private Bitmap loadingBitmap;
    private boolean fadeInBitmap = true;
    private boolean memoryCacheEnabled = true;
    private boolean exitTasksEarly = false;
    private boolean pauseWork = false;
    private final Object pauseWorkLock = new Object();

    protected ClipImageLoader(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.resources = context.getResources();
    }

    /** Opens the cache described by the params; the memory level stays off if it was switched off. */
    public void init(Context context, ImageCache.ImageCacheParams cacheParams) {
        cacheParams.memoryCacheEnabled = cacheParams.memoryCacheEnabled && memoryCacheEnabled;
        imageCache = ImageCache.getInstance(context, cacheParams);
    }

    /**
     * Shows the cached bitmap for data at once, or the loading image while a task makes it. The
     * size is what processBitmap is asked for.
     */
    public void loadImage(Object data, ImageView imageView, int width, int height) {
        if (data == null || imageView == null) {
            return;
        }
        BitmapDrawable value = imageCache != null ? imageCache.getBitmapDrawable(keyFor(data)) : null;
        if (value != null) {
            imageView.setImageDrawable(value);
        } else if (cancelPotentialWork(data, imageView)) {
            LoadTask task = new LoadTask(data, imageView, width, height);
            imageView.setImageDrawable(new AsyncDrawable(resources, loadingBitmap, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setLoadingImage(int resId) {
        Drawable drawable = resources.getDrawable(resId);
        if (drawable instanceof BitmapDrawable) {
            loadingBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int color = drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : Color.TRANSPARENT;
            loadingBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            loadingBitmap.eraseColor(color);
        }
    }

    public void setImageFadeIn(boolean fadeIn) {
        fadeInBitmap = fadeIn;
    }

    /** Takes effect at init. */
    public void setMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /** While paused, started tasks wait before decoding, as when a list is being flung. */
    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Makes the bitmap for data, at about width x height; null when it cannot be made. Runs on a
     * worker thread; task tells whether the load was cancelled meanwhile.
     */
    protected abstract Bitmap processBitmap(Object data, int width, int height, LoadTask task);

    /** The cache key of data; equal keys share one cached bitmap. */
    protected String keyFor(Object data) {
        return String.valueOf(data);
    }

    public void flush() {
        if (imageCache != null) {
            imageCache.flush();
        }
    }

    public void clearCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    public void clearMemoryCache() {
        if (imageCache != null) {
            imageCache.clearMemoryCache();
        }
    }

    public void clearDiskCache() {
        if (imageCache != null) {
            imageCache.clearDiskCache();
        }
    }

    /** Writes and closes the disk cache; the next load opens it again. */
    public void release() {
        if (imageCache != null) {
            imageCache.flush();
            imageCache.close();
        }
    }

    /** Cancels the view's load of other data; false when it is already loading this data. */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        LoadTask task = getLoadTask(imageView);
        if (task != null) {
            if (task.data == null || !task.data.equals(data)) {
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private static LoadTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getLoadTask();
            }
        }
        return null;
    }

    private void setImageDrawable(ImageView imageView, Drawable drawable) {
        if (fadeInBitmap) {
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT), drawable});
            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Loads one bitmap for one view: from the disk cache, else through processBitmap, and stores
     * the result in the cache.
     */
    public class LoadTask extends BackgroundTask<Void, Void, BitmapDrawable> {
        private final Object data;
        private final WeakReference<ImageView> imageViewReference;
        private final int width;
        private final int height;

        LoadTask(Object data, ImageView imageView, int width, int height) {
            this.data = data;
            this.imageViewReference = new WeakReference<>(imageView);
            this.width = width;
            this.height = height;
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            String key = keyFor(data);
            synchronized (pauseWorkLock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            Bitmap bitmap = null;
            if (imageCache != null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
                bitmap = imageCache.getBitmap(key);
            }
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
                try {
                    bitmap = processBitmap(data, width, height, this);
                } catch (OutOfMemoryError e) {
                    AppLogger.logErrorWithError(tag, "processBitmap occur OOM", e);
                }
            }
            BitmapDrawable drawable = null;
            if (bitmap != null) {
                drawable = CursorUtils.shouldUseBitmapDrawable() ? new BitmapDrawable(resources, bitmap)
                        : new RecyclingBitmapDrawable(resources, bitmap);
                if (imageCache != null) {
                    imageCache.addBitmapToCache(key, drawable);
                }
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable value) {
            if (isCancelled() || exitTasksEarly) {
                value = null;
            }
            ImageView imageView = getAttachedImageView();
            if (value != null && imageView != null) {
                setImageDrawable(imageView, value);
            }
        }

        @Override
        protected void onCancelled(BitmapDrawable value) {
            super.onCancelled(value);
            synchronized (pauseWorkLock) {
                pauseWorkLock.notifyAll();
            }
        }

        /** The view, while it still shows this task's placeholder. */
        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            return this == getLoadTask(imageView) ? imageView : null;
        }
    }

    /** The placeholder a view shows while its LoadTask runs; it remembers the task. */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<LoadTask> taskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, LoadTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<>(task);
        }

        LoadTask getLoadTask() {
            return taskReference.get();
        }
    }
}
