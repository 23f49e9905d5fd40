/*
 * Loads video directories for a gallery wall. restartLoader starts the video loader; the first
 * onDirectoriesLoaded stores the result in the shared media manager, shows it, and destroys the
 * loader through initLoader.
 */
package com.jalralin.mvp.presenter2;

import androidx.annotation.NonNull;

import com.jalralin.mvp.view2.VideoListView;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.VideoFile;

import app.media.util.LoaderInitializer;

import java.util.List;

public class VideoWallPresenter extends BaseWallPresenter<VideoListView, VideoFile> {
    public VideoWallPresenter(@NonNull VideoListView baseView) {
        super(baseView);
    }

    @Override
    public List<Directory<VideoFile>> getDirectories() {
        return mediaManager.getVideoDirectories();
    }

    @Override
    public void restartLoader() {
        LoaderInitializer.initVideoLoader(context, view.getLoaderManager(), this);
    }

    @Override
    public void initLoader() {
        LoaderInitializer.destroyVideoLoader(view.getLoaderManager());
    }

    @Override
    public boolean onDirectoriesLoaded(List<Directory<VideoFile>> directories, int resultCode) {
        // Only the first delivery is handled; loaded stays set, so later ones return true without
        // touching the view.
        if (loaded) {
            return true;
        }
        view.setLoading(false);
        mediaManager.setVideoDirectories(directories);
        view.showDirectories(directories);

        initLoader();

        loaded = true;
        return true;
    }

    @Override
    public String getTag() {
        return "VideoWallPresenter";
    }
}
