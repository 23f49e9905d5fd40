package com.zenvafen.filepicker.loader;

import android.content.Context;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import androidx.loader.content.CursorLoader;

/**
 * Every file row of the external MediaStore, newest first, with the columns FileLoaderCallbacks
 * reads for a NormalFile. The extension filter is applied by the callbacks.
 */
public class FileLoader extends CursorLoader {

    public static final String[] PROJECTION = {
            FileColumns._ID,
            FileColumns.TITLE,
            FileColumns.DATA,
            FileColumns.SIZE,
            FileColumns.DATE_ADDED,
            FileColumns.MIME_TYPE
    };

    public FileLoader(Context context) {
        super(context, MediaStore.Files.getContentUri("external"), PROJECTION, null, null,
                FileColumns.DATE_ADDED + " DESC");
    }
}
