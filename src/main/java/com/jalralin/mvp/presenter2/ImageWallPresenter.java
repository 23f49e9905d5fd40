/*
 * Presents the image-only gallery. It starts the image loader, and on the first directory callback
 * it stores the list in the shared manager, shows it and destroys the loader. Later callbacks are
 * ignored until loaded is reset.
 */
package com.jalralin.mvp.presenter2;

import androidx.annotation.NonNull;

import com.jalralin.mvp.view2.ImageListView;
import com.zenvafen.filepicker.callback.DirectoryCallback;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;

import app.media.util.LoaderInitializer;

import java.util.List;

public class ImageWallPresenter extends BaseWallPresenter<ImageListView, ImageFile> implements DirectoryCallback<ImageFile> {

    public ImageWallPresenter(@NonNull ImageListView view) {
        super(view);
    }

    @Override
    public void initLoader() {
        // Destroys the loader rather than starting it; this is called after the list is shown and
        // from the base pause path in mixed mode.
        LoaderInitializer.destroyImageLoader(view.getLoaderManager());
    }

    @Override
    public String getTag() {
        return "ImageWallPresenter";
    }

    @Override
    public List<Directory<ImageFile>> getDirectories() {
        return mediaManager.getImageDirectories();
    }

    @Override
    public void restartLoader() {
        LoaderInitializer.initImageLoader(context, view.getLoaderManager(), this);
    }

    @Override
    public boolean onDirectoriesLoaded(final List<Directory<ImageFile>> list, int tag) {
        if (loaded) {
            return true;
        }

        view.setLoading(true);

        mediaManager.setImageDirectories(list);

        view.showDirectories(list);

        initLoader();

        loaded = true;

        return true;
    }
}
