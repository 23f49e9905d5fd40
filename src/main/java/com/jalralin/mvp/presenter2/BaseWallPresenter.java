/*
 * Base for the gallery wall presenters. It owns the shared file manager and the loaded flag that
 * subclasses use to ignore loader callbacks after one round. It starts the subclass loader on
 * create. On pause in mixed mode it tears the loader down and remembers to reset and restart it on
 * resume. It also resolves which directory to show, restoring the last used path in one case, and
 * shows a chosen directory's files.
 */
package com.jalralin.mvp.presenter2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view2.MediaListView;
import com.jalralin.instashot.data.Preferences;
import com.zenvafen.filepicker.callback.DirectoryCallback;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

import app.gallery.GalleryFileManager;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public abstract class BaseWallPresenter<V extends MediaListView, M extends MediaFile> extends BasePresenter<V> implements DirectoryCallback<M> {

    protected GalleryFileManager mediaManager;
    /**
     * True once a subclass has shown a round; cleared by resetAndReload and processDestroy.
     */
    protected boolean loaded;
    /**
     * Captured at pause from the manager's mixed flag and read at resume.
     */
    private boolean reloadOnResume;

    public BaseWallPresenter(@NonNull V view) {
        super(view);
    }

    @Override
    public void processDestroy() {
        loaded = false;
    }

    @Override
    public void processPause() {
        // Needs onCreate to have run first, because mediaManager is assigned there.
        reloadOnResume = mediaManager.isMixedEnabled();
        if (reloadOnResume) {
            initLoader();
        }
    }

    @Override
    public void processResume() {
        if (reloadOnResume) {
            resetAndReload();
        }
        super.processResume();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * loaded is cleared before the restart, so the restarted loader's callbacks get past the
     * subclasses' loaded check.
     */
    public void resetAndReload() {
        loaded = false;
        restartLoader();
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle arguments) {
        super.onCreate(intent, savedInstanceState, arguments);

        restartLoader();

        // After a fresh create, the first resume does not reload.
        reloadOnResume = false;

        mediaManager = GalleryFileManager.getInstance(context);
    }

    public void showFiles(List<M> files) {
        view.showMediaList(files);
    }

    @Override
    public String getTitle() {
        return view.getActivity().getResources().getString(R.string.recent);
    }

    /**
     * The method-level M shadows the class type parameter, so the result is an unchecked cast.
     * With no current directory, a directory is picked only when fromPosition equals the selection
     * limit and single mode is off; that pick switches the manager to single mode and makes the
     * directory current. Otherwise null is returned. With a current directory, the equal entry
     * from the fresh list is returned, or null if that entry is gone.
     */
    public <M extends MediaFile> Directory<M> findDirectory(int fromPosition) {
        Directory<M> directory = mediaManager.getCurrentDirectory();

        List<Directory<M>> list = (List) getDirectories();

        if (directory == null) {
            if (fromPosition == mediaManager.getSelectionLimit() && !mediaManager.isSingleMode()) {

                String lastPath = Preferences.getLastDirectoryPath(context);
                Directory<M> first = null;

                if (!TextUtils.isEmpty(lastPath)) {
                    for (Directory<M> dir : list) {
                        if (dir.getPath().equals(lastPath)) {
                            first = dir;
                            break;
                        }
                    }
                }

                if (first == null) {
                    // An empty directory list makes this call throw IndexOutOfBoundsException.
                    first = list.get(0);
                    // The saved path is blanked, so the next lookup falls straight through to the
                    // first directory.
                    Preferences.setLastDirectoryPath(context, "");
                }

                mediaManager.setSingleMode(true);
                mediaManager.setCurrentDirectory(first);

                directory = first;
            }
        } else {
            // The stored instance is swapped for the equal one from the current list, so the
            // returned directory carries the current files.
            directory = list.contains(directory) ? list.get(list.indexOf(directory)) : null;
        }

        return directory;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onDirectoriesLoaded(final List<Directory<M>> list, int tag) {
        // The base version reports the callback as unhandled; subclasses override it.
        return false;
    }

    public abstract void initLoader();

    public abstract List<Directory<M>> getDirectories();

    public abstract void restartLoader();

    /**
     * The directory is matched by equals against the current list and that entry's files are
     * shown. A directory with no match shows a null list, and a null argument or null list does
     * nothing.
     */
    public void selectDirectory(Directory directory) {
        if (directory != null && getDirectories() != null) {
            for (Directory<M> ld : getDirectories()) {
                if (directory.equals(ld)) {
                    showFiles(ld.getFiles());
                    return;
                }
            }

            view.showMediaList(null);
        }
    }

}
