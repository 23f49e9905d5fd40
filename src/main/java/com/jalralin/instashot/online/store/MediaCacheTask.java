package com.jalralin.instashot.online.store;

import android.content.Context;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.StoreElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts the user imported from this device (their paths are kept in Preferences), as store
 * elements of type 3. Files that no longer exist are left out.
 */
public class MediaCacheTask {
    private final Context context;
    private final List<StoreElement> elements = new ArrayList<>();

    MediaCacheTask(Context context) {
        this.context = context;
        refresh();
    }

    public synchronized List<StoreElement> getElements() {
        return new ArrayList<>(elements);
    }

    /**
     * Adds the font at path unless it is listed already or its file is missing.
     */
    public synchronized void add(String path) {
        if (!FileUtils.isFileExists(path)) {
            return;
        }
        for (StoreElement element : elements) {
            if (path.equals(element.getFilePath())) {
                return;
            }
        }
        elements.add(createFont(path));
    }

    /**
     * Rebuilds the list from the saved paths.
     */
    public synchronized void refresh() {
        elements.clear();
        for (String path : Preferences.getFontPaths(context)) {
            if (FileUtils.isFileExists(path)) {
                elements.add(createFont(path));
            }
        }
    }

    private static FontElement createFont(String path) {
        FontElement font = new FontElement();
        font.type = FontElement.TYPE_IMPORTED;
        font.path = path;
        font.id = path;
        String fileName = new File(path).getName();
        int dot = fileName.lastIndexOf('.');
        font.fontName = dot > 0 ? fileName.substring(0, dot) : fileName;
        font.name = font.fontName;
        return font;
    }
}
