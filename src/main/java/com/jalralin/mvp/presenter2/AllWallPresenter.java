/*
 * Presents the mixed gallery of videos and images. It starts both loaders and waits until each has
 * reported once, folding their directories into the shared file manager. It then either rebuilds
 * the combined directory list or reuses the cached one on the computation scheduler, and shows the
 * result on the main thread. Pausing clears the round flags so the next load counts as a first
 * load, and destroy disposes any pending build.
 */
package com.jalralin.mvp.presenter2;


import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.mvp.view2.MixedListView;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import app.media.util.LoaderInitializer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class AllWallPresenter extends BaseWallPresenter<MixedListView, VideoOrImageFile> {

    private boolean firstLoad = true;
    private boolean hasPendingChanges;

    /**
     * Each flag is set by its loader's callback in the current round; both must be true before the
     * combined list is built.
     */
    private boolean videosLoaded, imagesLoaded;

    private Disposable buildDisposable;

    public AllWallPresenter(@NonNull MixedListView view) {
        super(view);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        if (buildDisposable != null) {
            buildDisposable.dispose();
        }
    }

    @Override
    public void processPause() {
        super.processPause();
        // Resets the round, so the next completed load counts as a first load and forces a
        // rebuild.
        imagesLoaded = videosLoaded = false;
        firstLoad = true;
        hasPendingChanges = false;
    }

    @Override
    public void initLoader() {
        // Destroys both loaders; this runs after a round completes and, in mixed mode, from the
        // base pause path.
        LoaderInitializer.destroyAllLoaders(view.getLoaderManager());
    }

    @Override
    public List<Directory<VideoOrImageFile>> getDirectories() {
        return mediaManager.getAllDirectories();
    }

    @Override
    public void restartLoader() {
        LoaderInitializer.initVideoAndImageLoaders(context, view.getLoaderManager(), this);
    }

    @Override
    public String getTag() {
        return "AllWallPresenter";
    }

    public void reload() {
        resetAndReload();
    }

    @Override
    public boolean onDirectoriesLoaded(final List<Directory<VideoOrImageFile>> list, int tag) {
        // Callbacks are dropped once a round has been shown, until resetAndReload clears loaded.
        if (loaded) {
            return true;
        }

        // Tag 1 carries video directories and tag 0 image directories; any other tag only reaches
        // the completion check.
        if (tag == 1) {
            videosLoaded = true;
            // Because this is an OR-assignment, a change reported by either update forces a
            // rebuild even if the other update reported none.
            hasPendingChanges |= mediaManager.updateVideoDirectories(list);
            view.setLoading(false);
        } else if (tag == 0) {
            imagesLoaded = true;
            hasPendingChanges |= mediaManager.updateImageDirectories(list);
            view.setLoading(true);
        }

        if (videosLoaded && imagesLoaded) {
            videosLoaded = false;
            imagesLoaded = false;

            // Example: on a first load rebuild is true regardless of changes; on a later load
            // where neither update changed anything, the cached list is reused.
            final boolean rebuild = firstLoad || hasPendingChanges;
            firstLoad = false;
            hasPendingChanges = false;

            // The disposable is kept so that processDestroy can cancel a build that is still
            // running.
            buildDisposable = Observable.fromCallable((Callable<List>) () -> {
                if (rebuild) {
                    return mediaManager.buildAllDirectories();
                } else {
                    return mediaManager.getAllDirectories();
                }
            }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(directories -> {
               view.showDirectories(directories);
            }, this::onLoadError);

            initLoader();

            // loaded is set as soon as the build is scheduled, before the list is shown, so
            // callbacks arriving during the build are dropped.
            loaded = true;
        }

        return true;
    }

    /**
     * This only logs the message; the view is not told about the failure.
     */
    public void onLoadError(Throwable throwable) throws Exception {
        AppLogger.logError("AllWallPresenter", "accept: " + throwable.getMessage());
    }
}
