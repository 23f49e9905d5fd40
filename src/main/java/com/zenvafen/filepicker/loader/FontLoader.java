package com.zenvafen.filepicker.loader;

import android.content.Context;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import androidx.loader.content.CursorLoader;

/**
 * The font files (.ttf and .otf) among the external MediaStore files, newest first, with the
 * columns MediaLoader.loadFonts reads.
 */
public class FontLoader extends CursorLoader {

    public static final String[] PROJECTION = {
            FileColumns._ID,
            FileColumns.TITLE,
            FileColumns.DATA,
            FileColumns.SIZE,
            FileColumns.DATE_ADDED
    };

    private static final String SELECTION = FileColumns.DATA + " LIKE ? OR " + FileColumns.DATA + " LIKE ?";

    public FontLoader(Context context) {
        super(context, MediaStore.Files.getContentUri("external"), PROJECTION, SELECTION,
                new String[]{"%.ttf", "%.otf"}, FileColumns.DATE_ADDED + " DESC");
    }
}
