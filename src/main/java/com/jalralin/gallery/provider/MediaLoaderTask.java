/*
 * Loads audio folders on a new background thread and delivers the resulting map on the main
 * thread. Each start() call spawns its own thread. The callback is handed to the provider during
 * loading, then receives onLoadFinished on the main looper.
 */
package com.jalralin.gallery.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.instashot.data.AudioFileInfo;

import java.util.List;
import java.util.TreeMap;

/**
 * Runs a DirectoryProvider off the main thread and hands its folders to the callback on the main
 * thread.
 */
public class MediaLoaderTask {

    public interface Callback extends DirectoryProvider.Callback {
        void onLoadFinished(TreeMap<String, List<AudioFileInfo>> result);
    }

    private final Context context;
    private final DirectoryProvider provider;
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MediaLoaderTask(Context context, DirectoryProvider provider, Callback callback) {
        // The application context keeps a running load from holding the caller's Activity.
        this.context = context.getApplicationContext();
        this.provider = provider;
        this.callback = callback;
    }

    public void start() {
        new Thread(() -> {
            // Whatever the provider returns, null included, is passed on unchanged.
            TreeMap<String, List<AudioFileInfo>> result = provider.loadDirectories(context, callback, null);
            // Posting moves delivery to the main thread, so onLoadFinished can touch views.
            mainHandler.post(() -> callback.onLoadFinished(result));
        }, "MediaLoaderTask").start();
    }
}
