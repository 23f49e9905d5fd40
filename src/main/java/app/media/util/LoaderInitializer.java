/*
 * Registers FileLoaderCallbacks with a LoaderManager under fixed loader IDs, each paired with a
 * type code passed to the callbacks, and destroys loaders by the same IDs.
 * LoaderManager.initLoader reuses an existing loader with the same ID, so repeated init calls
 * attach to the running loader instead of starting a new query.
 */
package app.media.util;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import com.zenvafen.filepicker.callback.DirectoryCallback;
import com.zenvafen.filepicker.callback.FileLoaderCallbacks;
import com.zenvafen.filepicker.callback.ListCallback;
import com.zenvafen.filepicker.entity.FontFile;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

public class LoaderInitializer {

    /**
     * IDs must stay distinct within one LoaderManager; the single-type and combined init methods
     * share the image and video IDs, so they address the same loaders.
     */
    private static final int IMAGE_LOADER_ID = 0;
    private static final int VIDEO_LOADER_ID = 1;
    private static final int FONT_LOADER_ID = 3;

    /**
     * Type codes handed to FileLoaderCallbacks; they are a separate set of numbers from the loader
     * IDs.
     */
    private static final int IMAGE_TYPE = 0;
    private static final int VIDEO_TYPE = 1;
    private static final int FONT_TYPE = 4;

    public static void initImageLoader(Context context, LoaderManager loaderManager, DirectoryCallback<ImageFile> callback) {
        loaderManager.initLoader(IMAGE_LOADER_ID, null, new FileLoaderCallbacks(context, callback, IMAGE_TYPE));
    }

    /**
     * Registers both loaders with the same callback object, so it receives image and video results
     * in separate deliveries.
     */
    public static void initVideoAndImageLoaders(Context context, LoaderManager loaderManager, DirectoryCallback<VideoOrImageFile> callback) {
        loaderManager.initLoader(IMAGE_LOADER_ID, null, new FileLoaderCallbacks(context, callback, IMAGE_TYPE));
        loaderManager.initLoader(VIDEO_LOADER_ID, null, new FileLoaderCallbacks(context, callback, VIDEO_TYPE));
    }

    public static void initVideoLoader(Context context, LoaderManager loaderManager, DirectoryCallback<VideoFile> callback) {
        loaderManager.initLoader(VIDEO_LOADER_ID, null, new FileLoaderCallbacks(context, callback, VIDEO_TYPE));
    }

    public static void initFontLoader(Context context, LoaderManager loaderManager, ListCallback<FontFile> callback) {
        loaderManager.initLoader(FONT_LOADER_ID, null, new FileLoaderCallbacks(context, callback, FONT_TYPE));
    }

    /**
     * Destroys the image and video loaders by their IDs.
     */
    public static void destroyAllLoaders(LoaderManager loaderManager) {
        loaderManager.destroyLoader(IMAGE_LOADER_ID);
        loaderManager.destroyLoader(VIDEO_LOADER_ID);
    }

    public static void destroyImageLoader(LoaderManager loaderManager) {
        loaderManager.destroyLoader(IMAGE_LOADER_ID);
    }

    public static void destroyVideoLoader(LoaderManager loaderManager) {
        loaderManager.destroyLoader(VIDEO_LOADER_ID);
    }
}
