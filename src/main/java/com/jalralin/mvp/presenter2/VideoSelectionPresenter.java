/*
 * Presents the file selection screen. Construction turns video on in the shared gallery manager
 * and starts the image loader. The first directory callback shows the list and destroys the
 * loader. Pausing destroys the loader and flags the presenter, so the next resume clears
 * directoriesLoaded and starts the loader again. release runs at most once from processDestroy and
 * clears the URI map, detaches any preview player, resets the manager and removes pending
 * main-thread work.
 */
package com.jalralin.mvp.presenter2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view2.FileSelectionView;
import com.jalralin.instashot.fragment.ImagePressFragment;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.zenvafen.filepicker.callback.DirectoryCallback;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;

import app.gallery.GalleryFileManager;
import app.media.util.LoaderInitializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class VideoSelectionPresenter extends BasePresenter<FileSelectionView>
        implements
        DirectoryCallback<ImageFile> {

    private final GalleryFileManager mediaManager;

    protected boolean directoriesLoaded;

    /**
     * Set on pause, not on resume; processResume reads it to decide whether to restart loading.
     */
    private boolean resumed;
    /**
     * Guards release, so processDestroy skips it if release already ran.
     */
    private boolean destroyed;
    private VideoPlayer previewPresenter;
    private Map<Uri, Integer> uriIndexMap = new HashMap<>();

    public VideoSelectionPresenter(@NonNull FileSelectionView view) {
        super(view);

        mediaManager = GalleryFileManager.getInstance(context);
        // Video is turned on here and again on every pause.
        mediaManager.setVideoEnabled(true);

        initLoader();
    }

    private void destroyLoader() {
        LoaderInitializer.destroyImageLoader(view.getLoaderManager());
    }

    private void initLoader() {
        LoaderInitializer.initImageLoader(context, view.getLoaderManager(), this);
    }

    @Override
    public void processDestroy() {
        if (!destroyed) {
            release();
        }

        super.processDestroy();
    }

    @Override
    public void processPause() {
        super.processPause();

        resumed = true;

        destroyLoader();

        mediaManager.setVideoEnabled(true);
    }

    @Override
    public void processResume() {
        super.processResume();

        // Only true after a pause, since the constructor already started the first load and the
        // first resume must not restart it.
        if (resumed) {
            directoriesLoaded = false;
            initLoader();
        }
    }

    public void closePreview() {
        view.removeFragment(ImagePressFragment.class);
    }

    public void release() {
        destroyed = true;

        if (uriIndexMap != null) {
            uriIndexMap.clear();
        }

        if (previewPresenter != null) {
            // The listeners are cleared before release, so the player keeps no reference back to
            // this presenter.
            previewPresenter.setRectListener(null);
            previewPresenter.setPositionListener(null);
            previewPresenter.release();
            previewPresenter = null;
        }

        // Resets the shared singleton manager, which affects every other user of it.
        mediaManager.reset();

        // A null token removes every pending callback and message on the main handler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle arguments) {
        super.onCreate(intent, savedInstanceState, arguments);
    }

    @Override
    public String getTag() {
        return "VideoSelectionPresenter";
    }

    @Override
    public String getTitle() {
        return view.getLocalizedResources().getString(R.string.recent);
    }

    public void onItemSelected(MediaFile info, Uri newUri, boolean added) {
        // Forwards the picked file to the view.
        view.showSelectedFile(info);
    }


    @Override
    public boolean onDirectoriesLoaded(final List<Directory<ImageFile>> list, int tag) {
        // One list is shown per load; later deliveries are dropped until processResume clears the
        // flag.
        if (directoriesLoaded) {
            return true;
        }

        view.showList(list);

        // Destroys the loader right after the first list arrives, the same action destroyLoader
        // performs.
        LoaderInitializer.destroyImageLoader(view.getLoaderManager());

        directoriesLoaded = true;

        return true;
    }
}
