/*
 * Bridges an androidx LoaderManager to the file picker. The loader type chosen at construction
 * decides which CursorLoader subclass onCreateLoader builds and how onLoadFinished turns the
 * finished cursor into results. Images, videos and fonts are handed to MediaLoader. Audio and
 * other files are read here row by row, grouped into Directory objects by parent folder and passed
 * to the DirectoryCallback. The DirectoryCallback constructors leave listCallback null, and the
 * ListCallback constructor leaves directoryCallback and extensions null, so type 4 needs the
 * ListCallback form.
 */
package com.zenvafen.filepicker.callback;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.zenvafen.filepicker.entity.AudioFile;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.NormalFile;
import com.zenvafen.filepicker.loader.AudioLoader;
import com.zenvafen.filepicker.loader.FileLoader;
import com.zenvafen.filepicker.loader.FontLoader;
import com.zenvafen.filepicker.loader.ImageLoader;
import com.zenvafen.filepicker.loader.VideoLoader;

import app.media.load.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class FileLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context context;
    private CursorLoader cursorLoader;

    /**
     * Selects both the loader and the result path: 0 image, 1 video, 2 audio, 3 file, 4 font,
     * matching the switches in onCreateLoader and onLoadFinished.
     */
    private int loaderType = 0;

    private ListCallback listCallback;
    private DirectoryCallback directoryCallback;
    /**
     * File-name endings that loadFileDirectories keeps; only read for loader type 3.
     */
    private String[] extensions;

    public FileLoaderCallbacks(Context context, DirectoryCallback directoryCallback, int loaderType, String[] extensions) {
        this.loaderType = loaderType;
        this.context = context;
        this.extensions = extensions;
        this.directoryCallback = directoryCallback;
    }

    public FileLoaderCallbacks(Context context, DirectoryCallback directoryCallback, int loaderType) {
        // Passes null extensions.
        this(context, directoryCallback, loaderType, null);
    }

    public FileLoaderCallbacks(Context context, ListCallback listCallback, int loaderType) {
        this.loaderType = loaderType;
        this.listCallback = listCallback;
        this.context = context;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other loaderType leaves cursorLoader unchanged, so null is returned on a first call.
        switch (loaderType) {
            case 0:
                cursorLoader = new ImageLoader(context);
                break;
            case 1:
                cursorLoader = new VideoLoader(context);
                break;
            case 2:
                cursorLoader = new AudioLoader(context);
                break;
            case 3:
                cursorLoader = new FileLoader(context);
                break;
            case 4:
                cursorLoader = new FontLoader(context);
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor or context ends the load without calling any callback.
        if (data == null) {
            return;
        }

        if (context == null) {
            return;
        }

        switch (loaderType) {
            case 0:
                MediaLoader.loadImages(context, data, directoryCallback);
                break;
            case 1:
                MediaLoader.loadVideos(context, data, directoryCallback);
                break;
            case 2:
                loadAudioDirectories(data);
                break;
            case 3:
                loadFileDirectories(data);
                break;
            case 4:
                MediaLoader.loadFonts(context, data, listCallback);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void loadAudioDirectories(Cursor data) {
        List<Directory<AudioFile>> dirList = new ArrayList<>();
        // Rewinds to before the first row because the same cursor can be delivered again after its
        // rows were already walked; without this, moveToNext would start mid-way or yield nothing.
        if (data.getPosition() != -1) {
            data.moveToPosition(-1);
        }
        while (data.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the loader's projection
            // lacks a column.
            long id = data.getLong(data.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            String name = data.getString(data.getColumnIndexOrThrow(FileColumns.TITLE));
            String path = data.getString(data.getColumnIndexOrThrow(FileColumns.DATA));
            long size = data.getLong(data.getColumnIndexOrThrow(FileColumns.SIZE));
            long date = data.getLong(data.getColumnIndexOrThrow(FileColumns.DATE_ADDED));
            long duration = data.getLong(data.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            AudioFile audio = new AudioFile();
            audio.setId(id);
            audio.setName(name);
            audio.setPath(path);
            audio.setSize(size);
            audio.setDate(date);
            audio.setDuration(duration);

            // This new Directory is only a lookup probe keyed by the parent path. contains and
            // indexOf use Directory.equals, so a file joins the first listed directory that equals
            // treats as the same folder, and list order follows first appearance in the cursor.
            Directory<AudioFile> dir = new Directory<>();
            dir.setName(StringUtils.getLastPathSegment(FileUtils.getParentPath(audio.getPath())));
            dir.setPath(FileUtils.getParentPath(audio.getPath()));
            if (!dirList.contains(dir)) {
                dir.addFile(audio);
                dirList.add(dir);
            } else {
                int index = dirList.indexOf(dir);
                dirList.get(index).addFile(audio);
            }
        }
        if (directoryCallback != null) {
            // The boolean returned by onDirectoriesLoaded is ignored; 2 tags the list as audio.
            directoryCallback.onDirectoriesLoaded(dirList, 2);
        }
    }

    private void loadFileDirectories(Cursor data) {
        List<Directory<NormalFile>> dirList = new ArrayList<>();
        if (data.getPosition() != -1) {
            data.moveToPosition(-1);
        }
        while (data.moveToNext()) {
            String path = data.getString(data.getColumnIndexOrThrow(FileColumns.DATA));
            // Rows without a path are skipped before the extension filter, which needs a string.
            if (path == null) continue;
            // StringUtils.endsWithAny decides from extensions whether this path is kept.
            if (!StringUtils.endsWithAny(extensions, path)) continue;

            long id = data.getLong(data.getColumnIndexOrThrow(FileColumns._ID));
            String name = data.getString(data.getColumnIndexOrThrow(FileColumns.TITLE));

            long size = data.getLong(data.getColumnIndexOrThrow(FileColumns.SIZE));
            long date = data.getLong(data.getColumnIndexOrThrow(FileColumns.DATE_ADDED));
            String mimeType = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));

            NormalFile file = new NormalFile();
            file.setId(id);
            file.setName(name);
            file.setPath(path);
            file.setSize(size);
            file.setDate(date);
            file.setMimeType(mimeType);

            Directory<NormalFile> dir = new Directory<>();
            dir.setName(StringUtils.getLastPathSegment(FileUtils.getParentPath(file.getPath())));
            dir.setPath(FileUtils.getParentPath(file.getPath()));
            if (!dirList.contains(dir)) {
                dir.addFile(file);
                dirList.add(dir);
            } else {
                int index = dirList.indexOf(dir);
                dirList.get(index).addFile(file);
            }
        }
        if (directoryCallback != null) {
            // 3 tags the list as general files. A folder appears only if at least one of its files
            // passed the filters, since directories are created on the first kept file.
            directoryCallback.onDirectoriesLoaded(dirList, 3);
        }
    }
}
